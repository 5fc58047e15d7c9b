// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.jdbc.rowset;

public class FetchedTooMuchRowsException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FetchedTooMuchRowsException(String message) {
		super(message);
	}
}
