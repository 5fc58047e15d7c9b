// Stand-in for the ERP host: the organisation picker service. The children of a unit are the units below it that
// have the role of the view, are not sealed up and (when the settings ask for it) lie in the user's range.
// The roles are flags of T_ORG_BASEUNIT, so no view has a table of its own.
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.framework.CoreBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class NewOrgF7Facade implements INewOrgF7Facade {
	private final Context ctx;

	public NewOrgF7Facade(Context ctx) {
		this.ctx = ctx;
	}

	public List getDirectChildren(OrgAssistInfo assist, CoreBaseInfo parent) throws BOSException {
		String parentId = parent != null ? parent.getId().toString() : assist.getRootUnitID();
		OrgType role = assist.getOrgViewType() == null ? null : roleOf(assist.getOrgViewType());
		List<OrgUnitInfo> list = new ArrayList<OrgUnitInfo>();
		for (OrgUnitInfo unit : OrgUnits.children(ctx, parentId, role))
			if (!assist.isNeedAddOrgRange() || assist.getUserPK() == null
					|| OrgUnits.inRange(ctx, assist.getUserPK().toString(), unit.getId().toString(), role == OrgType.ControlUnit ? 10 : 20))
				list.add(unit);
		return list;
	}

	static OrgType roleOf(OrgViewType view) {
		for (Object o : com.dornemex.util.enums.EnumUtils.getEnumList(OrgType.class))
			if (((OrgType) o).getValue() == view.getValue())
				return (OrgType) o;
		return null;
	}

	public String getTableNameByOrgTypeView(OrgViewType view) {
		return null;
	}
}
