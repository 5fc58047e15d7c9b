// Stand-in for the ERP host: business exception carrying a host message code.
package com.dornemex.eas.common;


public class EASBizException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final String RPCCOMMERR = "RPCCOMMERR";
	public static final String CHECKEXIST = "CHECKEXIST";

	public EASBizException(String code) {
		super(code);
	}

	public EASBizException(String code, Throwable cause) {
		super(code, cause);
	}
}
