// Stand-in for the ERP host: a kscript that fails: what failed (info id) and the line it failed on.
package com.dornemex.bos.kscript.runtime;

public class InterpreterException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String infoId;
	private final String errorLineCode;

	public InterpreterException(String infoId, String errorLineCode, Throwable cause) {
		super(infoId, cause);
		this.infoId = infoId;
		this.errorLineCode = errorLineCode;
	}

	public String getInfoId() {
		return infoId;
	}

	public String getErrorLineCode() {
		return errorLineCode;
	}
}
