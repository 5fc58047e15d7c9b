// Stand-in for the ERP host: an organisation unit (a row of T_ORG_BASEUNIT): number, name, long number, level.
package com.dornemex.eas.basedata.org;

import com.dornemex.eas.framework.DataBaseInfo;

public class OrgUnitInfo extends DataBaseInfo {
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

	public String getLongNumber() {
		return (String) get("longNumber");
	}

	public void setLongNumber(String longNumber) {
		put("longNumber", longNumber);
	}
}
