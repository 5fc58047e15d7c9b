// Stand-in for the ERP host: a bill transform failure; MAPPINGINFONULLERROR: no target type or mapping given;
// NOBILLPASSFILTER: no source bill passes the mapping's filter.
package com.dornemex.eas.base.btp;

import com.dornemex.eas.common.EASBizException;

public class BTPException extends EASBizException {
	private static final long serialVersionUID = 1L;
	public static final String MAPPINGINFONULLERROR = "MAPPINGINFONULLERROR";
	public static final String NOBILLPASSFILTER = "NOBILLPASSFILTER";

	public BTPException(String code) {
		super(code);
	}
}
