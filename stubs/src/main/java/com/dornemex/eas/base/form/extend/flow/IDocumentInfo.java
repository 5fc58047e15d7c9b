// Stand-in for the ERP host: the flow documents of form bills.
package com.dornemex.eas.base.form.extend.flow;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

public interface IDocumentInfo {

	/** The documents an OQL text selects; only its condition sourcePK='...' is read. */
	public DocumentInfoCollection getDocumentInfoCollection(String oql) throws BOSException;

	public DocumentInfoInfo getDocumentInfoInfo(IObjectPK pk) throws BOSException, EASBizException;

	public IObjectPK addnew(DocumentInfoInfo info) throws BOSException, EASBizException;

	public void update(IObjectPK pk, DocumentInfoInfo info) throws BOSException, EASBizException;

	public void save(DocumentInfoInfo info) throws BOSException, EASBizException;
}
