// Stand-in for the ERP host: the photos a phone hands in for a bill, each with its size label and file name.
package com.dornemex.eas.base.wssc.image;

import java.util.ArrayList;
import java.util.List;

public class SavePhotoCacheInfo {
	private String billID;
	private final List<Object[]> photos = new ArrayList<Object[]>();

	public String getBillID() {
		return billID;
	}

	public void setBillID(String billID) {
		this.billID = billID;
	}

	public void addPhtoto(byte[] content, String size, String filename) {
		photos.add(new Object[] { content, size, filename });
	}

	/** Each photo as { content, size label, file name }. */
	public List<Object[]> getPhotos() {
		return photos;
	}
}
