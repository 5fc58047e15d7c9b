// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.eas.base.permission;

public class PermissionServiceException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;

	public PermissionServiceException(String message) {
		super(message);
	}
}
