package com.dornemex.mbos.util;

import com.dornemex.mbos.util.image.ImageUtil;

import java.awt.image.BufferedImage;

/**
 * Image scaling to a fixed box.
 */
public class ImageScale {

	/** The image scaled to fit inside width x height, keeping its aspect ratio. */
	public static BufferedImage resizeFix(BufferedImage bi, int width, int height) {
		double ratio = Math.min((double) width / bi.getWidth(), (double) height / bi.getHeight());
		return ImageUtil.scale(bi, Math.max(1, (int) Math.round(bi.getWidth() * ratio)),
				Math.max(1, (int) Math.round(bi.getHeight() * ratio)));
	}
}
