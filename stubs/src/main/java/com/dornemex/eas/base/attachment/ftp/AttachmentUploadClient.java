// Stand-in for the ERP host: uploads the file of an attachment in parts and stores it under the attachment's id.
package com.dornemex.eas.base.attachment.ftp;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.common.EASBizException;

import java.util.Arrays;

public class AttachmentUploadClient {
	private final IAttachmentFtpFacade facade;

	public AttachmentUploadClient(IAttachmentFtpFacade facade) {
		this.facade = facade;
	}

	public void uploadFile(String attachmentId, byte[] content) throws BOSException, EASBizException {
		String temp = null;
		for (int from = 0; from == 0 || from < content.length; from += AttachmentFtpInfo.MAX_OF_UPLOAD_LENGTH)
			temp = facade.uploadFile(temp, Arrays.copyOfRange(content, from, Math.min(content.length, from + AttachmentFtpInfo.MAX_OF_UPLOAD_LENGTH))).getTempFileName();
		facade.storeFile(temp, attachmentId);
	}
}
