// Stand-in for the ERP host: in-memory user monitor, entries by context id.
package com.dornemex.eas.base.usermonitor;

import com.dornemex.eas.common.EASBizException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserMonitor implements IUserMonitor {
	private final Map<String, UMRegistryInfo> entries = new ConcurrentHashMap<String, UMRegistryInfo>();

	public Object getValue(String contextID) throws EASBizException {
		return entries.get(contextID);
	}

	public void update(UMRegistryInfo info) throws EASBizException {
		if (entries.containsKey(info.getContextID()))
			entries.put(info.getContextID(), info);
	}

	public void updateLastOperateTime(String contextID) throws EASBizException {
		UMRegistryInfo info = entries.get(contextID);
		if (info != null)
			info.setLastOperateTime(System.currentTimeMillis());
	}

	public void register(UMRegistryInfo info) {
		entries.put(info.getContextID(), info);
	}

	public void innerDelete(String contextID) {
		entries.remove(contextID);
	}
}
