// Stand-in for the ERP host: the report server could not be reached.
package com.dornemex.bos.ctrl.bizshare;

public class ConnectException extends Exception {
	private static final long serialVersionUID = 1L;
}
