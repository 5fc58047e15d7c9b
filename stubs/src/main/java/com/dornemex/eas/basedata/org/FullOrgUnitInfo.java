// Stand-in for the ERP host: an organisation unit with all its roles.
package com.dornemex.eas.basedata.org;

public class FullOrgUnitInfo extends OrgUnitInfo {
}
