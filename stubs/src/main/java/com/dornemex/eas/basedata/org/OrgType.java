// Stand-in for the ERP host: the roles of organisation units; the context holds the current unit of each role
// under its OrgType.
package com.dornemex.eas.basedata.org;

import com.dornemex.util.enums.IntEnum;

public class OrgType extends IntEnum {
	private static final long serialVersionUID = 1L;
	public static final OrgType Admin = new OrgType("Admin", 0, "FISADMINORGUNIT");
	public static final OrgType Company = new OrgType("Company", 1, "FISCOMPANYORGUNIT");
	public static final OrgType Sale = new OrgType("Sale", 2, "FISSALEORGUNIT");
	public static final OrgType Purchase = new OrgType("Purchase", 3, "FISPURCHASEORGUNIT");
	public static final OrgType Storage = new OrgType("Storage", 4, "FISSTORAGEORGUNIT");
	public static final OrgType CostCenter = new OrgType("CostCenter", 5, "FISCOSTORGUNIT");
	public static final OrgType ProfitCenter = new OrgType("ProfitCenter", 6, "FISPROFITORGUNIT");
	public static final OrgType ControlUnit = new OrgType("ControlUnit", 10, "FISCU");
	public static final OrgType HRO = new OrgType("HRO", 16, "FISHRORGUNIT");
	public static final OrgType Transport = new OrgType("Transport", 24, "FISTRANSPORTORGUNIT");
	public static final OrgType Quality = new OrgType("Quality", 32, "FISQUALITYORGUNIT");
	private final String roleColumn;

	private OrgType(String name, int value, String roleColumn) {
		super(name, name, value);
		this.roleColumn = roleColumn;
	}

	/** The column of T_ORG_BASEUNIT that flags a unit of this role. */
	public String getRoleColumn() {
		return roleColumn;
	}
}
