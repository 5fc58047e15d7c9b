// Stand-in for the ERP host: the permission service.
package com.dornemex.eas.base.permission;

public class PermissionFactory {
	public static IPermission getRemoteInstance() {
		return new Permission();
	}

	public static IPermission getLocalInstance(com.dornemex.bos.Context ctx) {
		return new Permission();
	}
}
