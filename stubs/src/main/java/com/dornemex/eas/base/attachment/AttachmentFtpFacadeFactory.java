// Stand-in for the ERP host: the attachment file (FTP) service.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.attachment.ftp.AttachmentFtpFacade;
import com.dornemex.eas.base.attachment.ftp.IAttachmentFtpFacade;

public class AttachmentFtpFacadeFactory {
	public static IAttachmentFtpFacade getLocalInstance(Context ctx) {
		return new AttachmentFtpFacade();
	}
}
