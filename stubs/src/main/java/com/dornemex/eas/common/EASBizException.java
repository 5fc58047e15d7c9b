// Stand-in for the ERP host: business exception carrying a host message code.
package com.dornemex.eas.common;

import com.dornemex.bos.BOSException;

public class EASBizException extends BOSException {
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
