// Stand-in for the ERP host: the attachment file service: parts of a file go to a temporary file, which is then
// stored as the file of an attachment.
package com.dornemex.eas.base.attachment.ftp;

import com.dornemex.bos.BOSException;

public interface IAttachmentFtpFacade {
	AttachmentFtpInfo uploadFile(String tempFileName, byte[] part) throws BOSException;

	void storeFile(String tempFileName, String attachmentId) throws BOSException;
}
