// Stand-in for the ERP host: KSQL that cannot be translated to the database's dialect.
package com.dornemex.bos.sql;

public class SqlTranslateException extends Exception {
	private static final long serialVersionUID = 1L;

	public SqlTranslateException(String message) {
		super(message);
	}
}
