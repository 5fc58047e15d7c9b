// Stand-in for the ERP host: which bill of which form to open, and how.
package com.dornemex.eas.base.form.model.bill;

import com.dornemex.eas.base.form.model.OperationStatus;

public class OpenBillParameter {
	private String formId;
	public String billPk;
	public OperationStatus billOperation;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}
}
