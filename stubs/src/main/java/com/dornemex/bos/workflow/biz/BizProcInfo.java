// Stand-in for the ERP host: a process definition bound to a business function.
package com.dornemex.bos.workflow.biz;

public class BizProcInfo {
	private final String procDefId;

	public BizProcInfo(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefId() {
		return procDefId;
	}
}
