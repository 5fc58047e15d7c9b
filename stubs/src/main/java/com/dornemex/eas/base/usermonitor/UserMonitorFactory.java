// Stand-in for the ERP host: access to the one user monitor.
package com.dornemex.eas.base.usermonitor;

import com.dornemex.bos.Context;

public class UserMonitorFactory {
	private static final UserMonitor instance = new UserMonitor();

	public static UserMonitor getRemoteInstance() {
		return instance;
	}

	public static IUserMonitor getLocalInstance(Context ctx) {
		return instance;
	}
}
