// Stand-in for the ERP host: attachment helpers; checkID trims the id a client sends.
package com.dornemex.eas.base.attachment.util;

public class AttachmentUtils {
	public static AttachmentUtils init() {
		return new AttachmentUtils();
	}

	public String checkID(String id) {
		return id == null ? null : id.trim();
	}
}
