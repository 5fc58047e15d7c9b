// Stand-in for the ERP host: a number could not be handled.
package com.dornemex.util;

public class NumericException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
