// Stand-in for the ERP host: a query on the host database failed.
package com.dornemex.bos;

public class SQLDataException extends BOSException {
	private static final long serialVersionUID = 1L;

	public SQLDataException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
