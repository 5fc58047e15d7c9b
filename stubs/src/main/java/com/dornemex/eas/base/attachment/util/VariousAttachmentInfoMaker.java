// Stand-in for the ERP host: makes the attachment of a business object from what a client hands in.
package com.dornemex.eas.base.attachment.util;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.attachment.AttachmentInfo;
import com.dornemex.eas.base.attachment.IAttachment;
import com.dornemex.eas.base.attachment.common.SimpleAttachmentInfo;

public class VariousAttachmentInfoMaker {
	public static AttachmentInfo makeAppAttachmentInfo(Context ctx, IAttachment service, String boid, SimpleAttachmentInfo sai) {
		AttachmentInfo info = new AttachmentInfo();
		info.setName(sai.getExtName() == null ? sai.getMainName() : sai.getMainName() + "." + sai.getExtName());
		info.setSimpleName(sai.getExtName());
		info.setBeizhu(sai.getBeizhu());
		info.setFile(sai.getContent());
		info.setBoID(boid);
		return info;
	}
}
