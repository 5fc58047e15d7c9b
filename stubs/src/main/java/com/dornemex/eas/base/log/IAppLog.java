// Stand-in for the ERP host: the business operation log.
package com.dornemex.eas.base.log;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.util.BOSObjectType;

public interface IAppLog {

	public IObjectPK writeLog(String opName, BOSObjectType bosType, String orgId, String opObject, String itemName)
			throws BOSException;

	public IObjectPK writeLog(String opName, BOSObjectType bosType, String orgId, String opObject, String itemName,
			String companyId, String description) throws BOSException;

	public void upateLogStatus(IObjectPK logPk) throws BOSException;
}
