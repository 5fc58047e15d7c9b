// Stand-in for the ERP host: the link of a business object (boID) to an attachment.
package com.dornemex.eas.base.attachment;

import com.dornemex.eas.framework.CoreBaseInfo;

public class BoAttchAssoInfo extends CoreBaseInfo {
	public String getBoID() {
		return (String) get("boID");
	}

	public void setBoID(String boID) {
		put("boID", boID);
	}

	public AttachmentInfo getAttachment() {
		return (AttachmentInfo) get("attachment");
	}

	public void setAttachment(AttachmentInfo attachment) {
		put("attachment", attachment);
	}
}
