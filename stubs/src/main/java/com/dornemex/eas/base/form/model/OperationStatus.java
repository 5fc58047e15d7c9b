// Stand-in for the ERP host: how a form opens a bill.
package com.dornemex.eas.base.form.model;

public enum OperationStatus {
	ADDNEW, EDIT, VIEW
}
