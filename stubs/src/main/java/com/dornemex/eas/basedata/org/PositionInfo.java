// Stand-in for the ERP host: a position (a row of T_ORG_POSITION) of an administrative unit.
package com.dornemex.eas.basedata.org;

import com.dornemex.eas.framework.DataBaseInfo;

public class PositionInfo extends DataBaseInfo {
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
