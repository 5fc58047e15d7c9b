// Stand-in for the ERP host: the host's checked exception.
package com.dornemex.bos;

public class BOSException extends Exception {
	private static final long serialVersionUID = 1L;

	public BOSException() {
	}

	public BOSException(String message) {
		super(message);
	}

	public BOSException(Throwable cause) {
		super(cause);
	}

	public BOSException(String message, Throwable cause) {
		super(message, cause);
	}
}
