/*
 * Image source contract: setPath binds a location, and getFormat and getByte then read from it.
 */
package com.dornemex.mbos.util.image;

public interface IImageByteConverter {
	public void setPath(String path);
	public byte[] getByte(String format);
	public String getFormat();
	public String getName();
}
