// Stand-in for the ERP host: attachment id helpers.
package com.dornemex.eas.base.attachment.util;

public class AttachmentUtils {

	public static AttachmentUtils init() {
		return new AttachmentUtils();
	}

	/** The id as the attachment tables hold it (without surrounding blanks). */
	public String checkID(String id) {
		return id.trim();
	}
}
