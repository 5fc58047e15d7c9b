// Stand-in for the ERP host: shared references to metadata held while in use (the permission metadata).
package com.dornemex.bos.metadata;

import com.dornemex.bos.service.permission.metadata.PermissionInfo;

public class MDReferenceFactory {
	private static PermissionInfo permission;

	public static synchronized PermissionInfo getPermission() {
		if (permission == null)
			permission = PermissionInfo.load();
		return permission;
	}

	public static synchronized void releasePermission() {
		permission = null;
	}
}
