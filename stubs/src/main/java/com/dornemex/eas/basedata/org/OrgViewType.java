// Stand-in for the ERP host: the views of the organisation trees (one tree per view in T_ORG_TREE); each view
// but the union debt one is the view of an organisation role.
package com.dornemex.eas.basedata.org;

import com.dornemex.util.enums.EnumUtils;
import com.dornemex.util.enums.IntEnum;

public class OrgViewType extends IntEnum {
	private static final long serialVersionUID = 1L;
	public static final OrgViewType ADMIN = new OrgViewType("ADMIN", 0);
	public static final OrgViewType COMPANY = new OrgViewType("COMPANY", 1);
	public static final OrgViewType SALE = new OrgViewType("SALE", 2);
	public static final OrgViewType PURCHASE = new OrgViewType("PURCHASE", 3);
	public static final OrgViewType STORAGE = new OrgViewType("STORAGE", 4);
	public static final OrgViewType COSTCENTER = new OrgViewType("COSTCENTER", 5);
	public static final OrgViewType PROFITCENTER = new OrgViewType("PROFITCENTER", 6);
	public static final OrgViewType CTRLUNIT = new OrgViewType("CTRLUNIT", 10);
	public static final OrgViewType HRO = new OrgViewType("HRO", 16);
	public static final OrgViewType UNIONDEBT = new OrgViewType("UNIONDEBT", 30);

	private OrgViewType(String name, int value) {
		super(name, name, value);
	}

	public static OrgViewType getEnum(int value) {
		return (OrgViewType) EnumUtils.getEnum(OrgViewType.class, value);
	}
}
