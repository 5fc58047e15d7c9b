// Stand-in for the ERP host: the approval state of a flow document.
package com.dornemex.eas.base.form.extend.flow;

public enum WorkflowStatus {
	draft(0), inApprove(1), pass(2), unPass(3);

	private final int value;

	WorkflowStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static WorkflowStatus getEnum(int value) {
		for (WorkflowStatus s : values())
			if (s.value == value)
				return s;
		return null;
	}
}
