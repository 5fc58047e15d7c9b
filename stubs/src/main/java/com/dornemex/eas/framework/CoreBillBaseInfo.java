// Stand-in for the ERP host: base of the values of a bill (head of a business document).
package com.dornemex.eas.framework;

public class CoreBillBaseInfo extends CoreBaseInfo {
	public String getNumber() {
		return (String) get("number");
	}
}
