// Stand-in for the ERP host: a list of attachments.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.dao.AbstractObjectCollection;

public class AttachmentCollection extends AbstractObjectCollection {
	public AttachmentInfo get(int index) {
		return (AttachmentInfo) getObject(index);
	}
}
