// Stand-in for the ERP host: the service that switches the organisation a session works in.
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.common.EASBizException;

import java.util.Map;

public interface IOrgSwitchFacade {
	Map getOrgs(String orgId) throws BOSException, EASBizException;

	void orgSwitch(String orgId) throws BOSException, EASBizException;
}
