// Stand-in for the ERP host: the service of administrative units (departments).
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

public interface IAdminOrgUnit {
	AdminOrgUnitInfo getAdminOrgUnitInfo(IObjectPK pk) throws BOSException, EASBizException;
}
