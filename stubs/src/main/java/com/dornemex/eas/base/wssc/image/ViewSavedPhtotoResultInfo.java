// Stand-in for the ERP host: a saved photo in the sizes asked for.
package com.dornemex.eas.base.wssc.image;

import java.util.HashMap;
import java.util.Map;

public class ViewSavedPhtotoResultInfo {
	private final Map<String, byte[]> bytes = new HashMap<String, byte[]>();

	public void put(String pixel, byte[] image) {
		bytes.put(pixel, image);
	}

	public byte[] getBytsByPixel(String pixel) {
		return bytes.get(pixel);
	}
}
