// Stand-in for the ERP host: the business interface of core objects (bills, entries, base data): read, save,
// submit and delete, over the tables the entity metadata names.
package com.dornemex.eas.framework;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.IBOSObject;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.eas.common.EASBizException;

public interface ICoreBase extends IBOSObject {
	IObjectValue getValue(IObjectPK pk, SelectorItemCollection selector) throws BOSException, EASBizException;

	IObjectPK save(CoreBaseInfo model) throws BOSException, EASBizException;

	IObjectPK submit(CoreBaseInfo model) throws BOSException, EASBizException;

	void delete(IObjectPK pk) throws BOSException, EASBizException;

	void delete(IObjectPK[] pks) throws BOSException, EASBizException;

	CoreBaseCollection getCollection(com.dornemex.bos.metadata.entity.EntityViewInfo view) throws BOSException;
}
