// Stand-in for the ERP host: a row set fetched more rows than allowed.
package com.dornemex.jdbc.rowset;

public class FetchedTooMuchRowsException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
