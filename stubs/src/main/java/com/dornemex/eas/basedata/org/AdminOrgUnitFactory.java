// Stand-in for the ERP host: the service of administrative units (departments).
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;

public class AdminOrgUnitFactory {
	public static IAdminOrgUnit getLocalInstance(final Context ctx) {
		return new IAdminOrgUnit() {
			public AdminOrgUnitInfo getAdminOrgUnitInfo(IObjectPK pk) throws BOSException {
				return OrgUnits.get(ctx, pk.toString(), AdminOrgUnitInfo.class);
			}
		};
	}
}
