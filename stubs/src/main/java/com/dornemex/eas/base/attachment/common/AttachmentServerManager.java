// Stand-in for the ERP host: hands out the content of an attachment: the bytes of its row, else its file in the
// upload folder.
package com.dornemex.eas.base.attachment.common;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.eas.base.attachment.Attachment;
import com.dornemex.eas.base.attachment.AttachmentInfo;
import com.dornemex.eas.base.attachment.ftp.AttachmentFtpFacade;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AttachmentServerManager {
	private final Context ctx;

	public AttachmentServerManager(Context ctx) {
		this.ctx = ctx;
	}

	public byte[] download(String id) throws BOSException {
		AttachmentInfo info = new Attachment(ctx).getAttachmentInfo(new ObjectUuidPK(id));
		if (info.getFile() != null)
			return info.getFile();
		File f = AttachmentFtpFacade.file(id);
		try {
			return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
		} catch (IOException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}
}
