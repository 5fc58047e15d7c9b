/*
 * Fetches an image over a URL and re-encodes it with ImageIO in a requested format. setPath opens
 * the connection, derives a short format name from the content type guessed from the path or else
 * from the stream, and keeps the open response stream; getByte decodes that stream once and writes
 * it in the given format. getName returns null.
 */
package com.dornemex.mbos.util.image;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class URLImageByteConverter implements IImageByteConverter {

	private String format = "";
	private BufferedInputStream bis = null;
	private Map<String, String> imageMimeMapping = null;

	public URLImageByteConverter() {
		imageMimeMapping = new HashMap<String, String>();
		imageMimeMapping.put("image/png", "png");
		imageMimeMapping.put("image/gif", "gif");
		imageMimeMapping.put("image/jpeg", "jpg");
		imageMimeMapping.put("image/bmp", "bmp");
	}

	public void setPath(String path) {
		try {
			int HttpResult = 0;
			URL url = new URL(path);
			URLConnection urlconn = url.openConnection();
			urlconn.connect();
			format = URLConnection.guessContentTypeFromName(path);
			// Only HTTP URLs pass this cast; other schemes throw ClassCastException, which is
			// caught and printed, leaving bis null.
			HttpURLConnection httpconn = (HttpURLConnection) urlconn;
			HttpResult = httpconn.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				bis = new BufferedInputStream(urlconn.getInputStream());
				// the name gives no content type for unknown or missing extensions
				if (format == null || format.equals(""))
					format = URLConnection.guessContentTypeFromStream(bis);

				// Turns "image/png" into "png" and "image/jpeg" into "jpeg"; if both guesses gave
				// null this throws, is caught, and format stays null.
				format = format.replace("image/", "");
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public byte[] getByte(String format) {
		byte[] data = null;
		if (bis != null) {
			try {
				// Reads the stream kept by setPath to its end, so a second call without a new
				// setPath finds no image and returns null.
				BufferedImage bm = ImageIO.read(bis);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageIO.write(bm, format, bos);
				bos.flush();
				data = bos.toByteArray();
				bos.close();
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
			}

		}
		return data;
	}

	public String getFormat() {
		return format;
	}

	@Override
	public String getName() {
		return null;
	}

}
