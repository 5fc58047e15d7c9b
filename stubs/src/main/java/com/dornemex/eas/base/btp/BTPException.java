// Stand-in for the ERP host: a bill transform failure; MAPPINGINFONULLERROR: no target type or mapping given.
package com.dornemex.eas.base.btp;

import com.dornemex.eas.common.EASBizException;

public class BTPException extends EASBizException {
	private static final long serialVersionUID = 1L;
	public static final String MAPPINGINFONULLERROR = "MAPPINGINFONULLERROR";

	public BTPException(String code) {
		super(code);
	}
}
