// Stand-in for the ERP host: the person service: a person, and the primary position and department of a person.
package com.dornemex.eas.basedata.person;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;
import com.dornemex.eas.basedata.org.PositionInfo;
import com.dornemex.eas.common.EASBizException;

public interface IPerson {
	PersonInfo getPersonInfo(IObjectPK pk) throws BOSException, EASBizException;

	PositionInfo getPrimaryPosition(BOSUuid personId) throws BOSException, EASBizException;

	AdminOrgUnitInfo getPrimaryAdminOrgUnit(BOSUuid personId) throws BOSException, EASBizException;
}
