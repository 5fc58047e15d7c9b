// Stand-in for the ERP host: a company (financial unit); an assistant organisation is flagged.
package com.dornemex.eas.basedata.org;

public class CompanyOrgUnitInfo extends OrgUnitInfo {
	public boolean isIsAssistantOrg() {
		return Boolean.TRUE.equals(get("isAssistantOrg"));
	}

	public void setIsAssistantOrg(boolean value) {
		put("isAssistantOrg", value);
	}
}
