// Stand-in for the ERP host: the user lacks the permission.
package com.dornemex.eas.base.permission;

public class PermissionServiceException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
