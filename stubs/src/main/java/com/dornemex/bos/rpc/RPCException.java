// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.bos.rpc;

public class RPCException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RPCException(String message) {
		super(message);
	}
}
