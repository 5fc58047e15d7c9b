// Stand-in for the ERP host: the user monitor (who is signed in, last activity, open window).
package com.dornemex.eas.base.usermonitor;

import com.dornemex.eas.common.EASBizException;

public interface IUserMonitor {
	Object getValue(String contextID) throws EASBizException;

	void update(UMRegistryInfo info) throws EASBizException;

	void updateLastOperateTime(String contextID) throws EASBizException;

	void register(UMRegistryInfo info);

	void innerDelete(String contextID);
}
