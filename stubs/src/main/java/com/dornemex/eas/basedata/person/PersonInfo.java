// Stand-in for the ERP host: a person (a row of T_BD_PERSON).
package com.dornemex.eas.basedata.person;

import com.dornemex.eas.framework.DataBaseInfo;

public class PersonInfo extends DataBaseInfo {
	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		put("name", name);
	}

	public String getNumber() {
		return (String) get("number");
	}

	public void setNumber(String number) {
		put("number", number);
	}
}
