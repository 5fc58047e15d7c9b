// Stand-in for the ERP host: the host aborted the operation.
package com.dornemex.eas.util;

public class AbortException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
