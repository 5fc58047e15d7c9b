// Stand-in for the ERP host: the permission item service (the items of T_PM_PERMITEM).
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.service.permission.metadata.PermissionInfo;

public class PermItemFactory {
	public static IPermItem getRemoteInstance() throws BOSException {
		return new IPermItem() {
			public PermissionInfo getAllPermissionInfo() {
				return PermissionInfo.load();
			}
		};
	}
}
