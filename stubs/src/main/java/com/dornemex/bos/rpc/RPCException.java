// Stand-in for the ERP host: a remote call between host servers failed.
package com.dornemex.bos.rpc;

public class RPCException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
