// Stand-in for the ERP host: switches the organisation of a session: the unit must be a control unit in the
// user's range (T_PM_ORGRANGE type 10); it becomes the session's unit of each role it has.
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.util.enums.EnumUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrgSwitchFacade implements IOrgSwitchFacade {
	private final Context ctx;

	public OrgSwitchFacade(Context ctx) {
		this.ctx = ctx;
	}

	/** The units of each role that switching to the unit gives. */
	public Map getOrgs(String orgId) throws BOSException {
		if (ctx.getCaller() == null || !OrgUnits.inRange(ctx, ctx.getCaller().toString(), orgId, 10))
			throw new BOSException("organisation " + orgId + " is not in the user's range");
		Map<OrgType, OrgUnitInfo> orgs = new LinkedHashMap<OrgType, OrgUnitInfo>();
		for (Object o : EnumUtils.getEnumList(OrgType.class))
			if (OrgUnits.hasRole(ctx, orgId, (OrgType) o))
				orgs.put((OrgType) o, OrgUnits.get(ctx, orgId, ContextUtil.valueClass((OrgType) o)));
		return orgs;
	}

	public void orgSwitch(String orgId) throws BOSException, EASBizException {
		Map<OrgType, OrgUnitInfo> orgs = getOrgs(orgId);
		for (Map.Entry<OrgType, OrgUnitInfo> e : orgs.entrySet())
			ctx.put(e.getKey(), e.getValue());
	}
}
