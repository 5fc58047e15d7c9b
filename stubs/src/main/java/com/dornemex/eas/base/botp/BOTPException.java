// Stand-in for the ERP host: a push-down failure; ILLEGALBILLLIST names the bills no mapping accepts.
package com.dornemex.eas.base.botp;

import com.dornemex.eas.common.EASBizException;

import java.util.Arrays;

public class BOTPException extends EASBizException {
	private static final long serialVersionUID = 1L;
	public static final String ILLEGALBILLLIST = "ILLEGALBILLLIST";

	public BOTPException(String code, Object[] params) {
		super(code + " " + Arrays.toString(params));
	}
}
