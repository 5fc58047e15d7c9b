/*
 * Descriptive node fields; CMeta implements them as plain stored values.
 */
package com.dornemex.mbos.cms;

public interface NodeMeta {
	public String getName();

	public String getCaption();

	public String getMime();

	public String getIconurl();

	public String getDecription();
}
