// Stand-in for the ERP host: the attachment service: read by key or by a "where" condition, add, delete.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

public interface IAttachment {
	AttachmentInfo getAttachmentInfo(IObjectPK pk) throws BOSException, EASBizException;

	AttachmentInfo getAttachmentInfo(String oql) throws BOSException, EASBizException;

	AttachmentCollection getAttachmentCollection(String oql) throws BOSException;

	IObjectPK addnew(AttachmentInfo info) throws BOSException, EASBizException;

	void delete(IObjectPK pk) throws BOSException, EASBizException;
}
