// Stand-in for the ERP host: the answer of an upload (the temporary file name) and the part size of uploads.
package com.dornemex.eas.base.attachment.ftp;

public class AttachmentFtpInfo {
	public static int MAX_OF_UPLOAD_LENGTH = 1024 * 1024;
	private final String tempFileName;

	public AttachmentFtpInfo(String tempFileName) {
		this.tempFileName = tempFileName;
	}

	public static void init() {
		AttachmentFtpFacade.folder();
	}

	public String getTempFileName() {
		return tempFileName;
	}
}
