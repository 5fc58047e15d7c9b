// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.bos.dao.ormapping;

public class FindedTooMuchRecordsException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;

	public FindedTooMuchRecordsException(String message) {
		super(message);
	}
}
