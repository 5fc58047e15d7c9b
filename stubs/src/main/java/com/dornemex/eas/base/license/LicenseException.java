// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.eas.base.license;

public class LicenseException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}
}
