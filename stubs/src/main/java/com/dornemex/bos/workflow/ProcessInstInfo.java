// Stand-in for the ERP host: a workflow process instance (row of T_WFR_PROCINST).
package com.dornemex.bos.workflow;

public class ProcessInstInfo {
	private final String procInstId;
	private final String procDefName;
	private final String state;

	public ProcessInstInfo(String procInstId, String procDefName, String state) {
		this.procInstId = procInstId;
		this.procDefName = procDefName;
		this.state = state;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public String getState() {
		return state;
	}
}
