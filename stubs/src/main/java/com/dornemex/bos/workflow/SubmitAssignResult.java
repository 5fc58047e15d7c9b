// Stand-in for the ERP host: the outcome of handling an assignment.
package com.dornemex.bos.workflow;

public class SubmitAssignResult {
	private final boolean status;
	private final String message;

	public SubmitAssignResult(boolean status, String message) {
		this.status = status;
		this.message = message;
	}

	public boolean getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
