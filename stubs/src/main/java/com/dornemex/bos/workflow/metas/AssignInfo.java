// Stand-in for the ERP host: an assignment as a business object (its process instance).
package com.dornemex.bos.workflow.metas;

public class AssignInfo {
	private final String assignId;
	private final String procInstId;

	public AssignInfo(String assignId, String procInstId) {
		this.assignId = assignId;
		this.procInstId = procInstId;
	}

	public String getId() {
		return assignId;
	}

	public String getProcInstID() {
		return procInstId;
	}
}
