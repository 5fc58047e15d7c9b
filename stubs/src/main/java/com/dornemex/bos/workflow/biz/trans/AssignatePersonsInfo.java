// Stand-in for the ERP host: whether the next activities' persons may be set before a bill is
// submitted, and the process the bill would go into.
package com.dornemex.bos.workflow.biz.trans;

public class AssignatePersonsInfo {
	private final String procDefId;
	private final boolean setNextPersonBeforeSubmit;

	public AssignatePersonsInfo(String procDefId, boolean setNextPersonBeforeSubmit) {
		this.procDefId = procDefId;
		this.setNextPersonBeforeSubmit = setNextPersonBeforeSubmit;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public boolean isSetNextPersonBeforeSubmit() {
		return setNextPersonBeforeSubmit;
	}
}
