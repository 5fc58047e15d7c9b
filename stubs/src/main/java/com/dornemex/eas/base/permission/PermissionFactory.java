// Stand-in for the ERP host: the permission service.
package com.dornemex.eas.base.permission;

public class PermissionFactory {
	public static IPermission getRemoteInstance() {
		return new Permission();
	}
}
