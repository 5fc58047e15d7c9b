// Stand-in for the ERP host: a query found more rows than allowed.
package com.dornemex.bos.dao.ormapping;

public class FindedTooMuchRecordsException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
