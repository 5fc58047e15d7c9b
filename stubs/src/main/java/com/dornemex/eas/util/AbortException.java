// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.eas.util;

public class AbortException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AbortException(String message) {
		super(message);
	}
}
