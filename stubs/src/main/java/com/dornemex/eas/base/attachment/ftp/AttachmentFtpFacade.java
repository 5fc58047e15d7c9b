// Stand-in for the ERP host: the attachment file server is a folder on disk, EAS_HOME/server/store/attachment:
// an upload appends a part to a temporary file (a new one when no name is given); storing it renames it to
// the attachment's id.
package com.dornemex.eas.base.attachment.ftp;

import com.dornemex.bos.BOSException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class AttachmentFtpFacade implements IAttachmentFtpFacade {
	public static File folder() {
		File f = new File(System.getProperty("EAS_HOME", "."), "server/store/attachment");
		f.mkdirs();
		return f;
	}

	/** The file of an attachment (ids are Base64, so '/' becomes '_'). */
	public static File file(String attachmentId) {
		return new File(folder(), attachmentId.replace('/', '_'));
	}

	public AttachmentFtpInfo uploadFile(String tempFileName, byte[] part) throws BOSException {
		if (tempFileName == null || tempFileName.trim().length() == 0)
			tempFileName = "tmp-" + UUID.randomUUID();
		try {
			OutputStream out = new FileOutputStream(new File(folder(), new File(tempFileName).getName()), true);
			try {
				out.write(part);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return new AttachmentFtpInfo(tempFileName);
	}

	public void storeFile(String tempFileName, String attachmentId) throws BOSException {
		File target = file(attachmentId);
		target.delete();
		if (!new File(folder(), new File(tempFileName).getName()).renameTo(target))
			throw new BOSException("can't store " + tempFileName);
	}
}
