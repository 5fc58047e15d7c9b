/*
 * Declares two exception-code constants, both set to null.
 */
package com.dornemex.mbos.exception;

public class ExceptionCode {
	
    public static final String EAS_EXCEPTION = null;
    public static final String BOS_EXCEPTION = null;		
}
