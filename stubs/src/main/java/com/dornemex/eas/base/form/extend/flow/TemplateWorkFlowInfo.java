// Stand-in for the ERP host: a flow of a form's flow template (T_BAS_TEMPLATEWORKFLOW row): the
// process and the form condition that starts it (none: always).
package com.dornemex.eas.base.form.extend.flow;

public class TemplateWorkFlowInfo {
	private final String flowId;
	private final String startConditionID;

	public TemplateWorkFlowInfo(String flowId, String startConditionID) {
		this.flowId = flowId;
		this.startConditionID = startConditionID;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getStartConditionID() {
		return startConditionID;
	}
}
