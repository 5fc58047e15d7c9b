// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.util;

public class UuidException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UuidException(String message) {
		super(message);
	}
}
