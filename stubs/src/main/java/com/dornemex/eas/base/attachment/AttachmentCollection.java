// Stand-in for the ERP host: a list of attachments.
package com.dornemex.eas.base.attachment;

import java.util.ArrayList;

public class AttachmentCollection {
	private final ArrayList<AttachmentInfo> list = new ArrayList<AttachmentInfo>();

	public void add(AttachmentInfo info) {
		list.add(info);
	}

	public int size() {
		return list.size();
	}

	public AttachmentInfo get(int i) {
		return list.get(i);
	}
}
