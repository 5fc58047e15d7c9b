// Stand-in for the ERP host: sign-in refused (unknown user or wrong password).
package com.dornemex.bos.framework.session;

import com.dornemex.bos.BOSException;

public class BOSLoginException extends BOSException {
	private static final long serialVersionUID = 1L;

	public BOSLoginException(String message) {
		super(message);
	}
}
