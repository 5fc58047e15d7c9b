// Stand-in for the ERP host: an administrative unit (department).
package com.dornemex.eas.basedata.org;

public class AdminOrgUnitInfo extends OrgUnitInfo {
	public AdminOrgUnitInfo getParent() {
		return (AdminOrgUnitInfo) get("parent");
	}

	public OrgUnitLayerTypeInfo getUnitLayerType() {
		return (OrgUnitLayerTypeInfo) get("unitLayerType");
	}
}
