// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.bos.dao.ormapping;

public class SQLAccessException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;

	public SQLAccessException(String message) {
		super(message);
	}
}
