// Stand-in for the ERP host: the flow template of a form (T_BAS_TEMPLATE row) with its flows.
package com.dornemex.eas.base.form.extend.flow;

import com.dornemex.bos.util.BOSUuid;

public class TemplateInfo {
	private final String id;
	private final String formID;
	private final TemplateWorkFlowCollection entries = new TemplateWorkFlowCollection();

	public TemplateInfo(String id, String formID) {
		this.id = id;
		this.formID = formID;
	}

	public BOSUuid getId() {
		return BOSUuid.read(id);
	}

	public String getFormID() {
		return formID;
	}

	public TemplateWorkFlowCollection getEntries() {
		return entries;
	}
}
