// Stand-in for the ERP host: base of the values of a bill (head of a business document).
package com.dornemex.eas.framework;

public class CoreBillBaseInfo extends CoreBaseInfo {
	public String getNumber() {
		return (String) get("number");
	}

	/** The property naming the bill's business organisation; none here, so numbering uses the current company. */
	public String getBizOrgPropertyName() {
		return null;
	}
}
