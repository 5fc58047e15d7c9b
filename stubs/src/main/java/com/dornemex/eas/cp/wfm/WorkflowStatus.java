// Stand-in for the ERP host: the approval state a flow writes on a form bill (its workflowStatus).
package com.dornemex.eas.cp.wfm;

public enum WorkflowStatus {
	draft("0"), inApprove("1"), pass("2"), unPass("3");

	private final String value;

	WorkflowStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
