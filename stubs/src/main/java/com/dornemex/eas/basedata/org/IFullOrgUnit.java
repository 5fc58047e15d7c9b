// Stand-in for the ERP host: the service of organisation units with all their roles.
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

public interface IFullOrgUnit {
	FullOrgUnitInfo getFullOrgUnitInfo(IObjectPK pk) throws BOSException, EASBizException;
}
