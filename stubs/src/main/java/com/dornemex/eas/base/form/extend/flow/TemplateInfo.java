// Stand-in for the ERP host: the flow template of a form (T_BAS_TEMPLATE row) with its flows, its
// type and layout, and the keys of the form fields that fill the flow document (title, proposer...).
package com.dornemex.eas.base.form.extend.flow;

import com.dornemex.bos.util.BOSUuid;

public class TemplateInfo {
	private final String id;
	private final String formID;
	private final TemplateWorkFlowCollection entries = new TemplateWorkFlowCollection();
	final java.util.Map<String, Object> keys = new java.util.HashMap<String, Object>();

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

	public String getTitleKey() {
		return (String) keys.get("FTITLEKEY");
	}

	public String getProposerKey() {
		return (String) keys.get("FPROPOSERKEY");
	}

	public String getBillNumberKey() {
		return (String) keys.get("FBILLNUMBERKEY");
	}

	public String getProposerDateKey() {
		return (String) keys.get("FPROPOSERDATEKEY");
	}

	public String getCommingDocNoKey() {
		return (String) keys.get("FCOMMINGDOCNOKEY");
	}

	public String getDocumentDateKey() {
		return (String) keys.get("FDOCUMENTDATEKEY");
	}

	public String getDocumentOrgKey() {
		return (String) keys.get("FDOCUMENTORGKEY");
	}

	public String getDocumentPKey() {
		return (String) keys.get("FDOCUMENTPKEY");
	}

	public String getFlowDescKey() {
		return (String) keys.get("FFLOWDESCKEY");
	}

	public String getFlowNodeKey() {
		return (String) keys.get("FFLOWNODEKEY");
	}

	public String getKnowledgePKey() {
		return (String) keys.get("FKNOWLEDGEPKEY");
	}

	public String getSafeDocKey() {
		return (String) keys.get("FSAFEDOCKEY");
	}

	public String getSecretLevelKey() {
		return (String) keys.get("FSECRETLEVELKEY");
	}

	public String getUrgencyLevelKey() {
		return (String) keys.get("FURGENCYLEVELKEY");
	}

	public String getLayoutID() {
		return (String) keys.get("FLAYOUTID");
	}

	public int getTemplateType() {
		Object t = keys.get("FTEMPLATETYPE");
		return t == null ? 0 : ((Number) t).intValue();
	}
}
