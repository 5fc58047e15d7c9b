// Stand-in for the ERP host: the licence does not allow the call.
package com.dornemex.eas.base.license;

public class LicenseException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
