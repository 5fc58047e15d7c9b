/*
 * Format names handed to ImageIO, with jpg used by the JPEG helpers.
 */
package com.dornemex.mbos.util.image;

public class ImageType {
	public static final String	IMAGE_JPG	= "jpg";
	public static final String	IMAGE_PNG	= "png";
}
