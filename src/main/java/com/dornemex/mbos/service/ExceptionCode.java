/*
 * Fixed error code strings, one for each failure category named by its constant.
 */
package com.dornemex.mbos.service;

public class ExceptionCode {
    public static final String CONTEXT_IS_NULL = "ERROR_001";
    public static final String CAN_NOT_FIND_BSFMETHOD = "ERROR_002";
    public static final String EAS_EXCEPTION = "ERROR_003";
    public static final String BOS_EXCEPTION = "ERROR_004 ";   
    	
    public static final String UNKNOWN_ERRORE = "ERROR_010";
}
