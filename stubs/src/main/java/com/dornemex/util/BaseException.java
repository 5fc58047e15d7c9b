// Stand-in for the ERP host: a failure reported by a host service (e.g. one entry of a batch execution).
package com.dornemex.util;

public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
