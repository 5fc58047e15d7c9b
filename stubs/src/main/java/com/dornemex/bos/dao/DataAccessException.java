// Stand-in for the ERP host: a failure of the data access (ORM) layer.
package com.dornemex.bos.dao;

import com.dornemex.bos.BOSException;

public class DataAccessException extends BOSException {
	private static final long serialVersionUID = 1L;

	public DataAccessException(Throwable cause) {
		super(cause);
	}
}
