package com.dornemex.mbos.util;

import com.dornemex.mbos.util.image.ImageUtil;

import java.awt.image.BufferedImage;

/**
 * 图片缩放: resizeFix fits an image into width x height, keeping its aspect ratio.
 */
public class ImageScale {
	public static BufferedImage resizeFix(BufferedImage bi, int width, int height) {
		double ratio = Math.min((double) width / bi.getWidth(), (double) height / bi.getHeight());
		return ImageUtil.scale(bi, Math.max(1, (int) Math.round(bi.getWidth() * ratio)), Math.max(1, (int) Math.round(bi.getHeight() * ratio)));
	}
}
