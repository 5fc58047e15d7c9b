// Stand-in for the ERP host: base of the values of a base data value (number, name).
package com.dornemex.eas.framework;

public class DataBaseInfo extends CoreBaseInfo {
	public String getNumber() {
		return (String) get("number");
	}

	public void setNumber(String number) {
		put("number", number);
	}

	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		put("name", name);
	}
}
