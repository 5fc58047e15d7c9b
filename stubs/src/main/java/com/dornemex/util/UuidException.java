// Stand-in for the ERP host: a uuid could not be made.
package com.dornemex.util;

public class UuidException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
