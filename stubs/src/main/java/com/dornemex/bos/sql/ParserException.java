// Stand-in for the ERP host: a SQL or filter text that cannot be parsed.
package com.dornemex.bos.sql;

public class ParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}
}
