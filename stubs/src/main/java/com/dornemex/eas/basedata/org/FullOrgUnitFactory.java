// Stand-in for the ERP host: the service of organisation units with all their roles.
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;

public class FullOrgUnitFactory {
	public static IFullOrgUnit getLocalInstance(final Context ctx) {
		return new IFullOrgUnit() {
			public FullOrgUnitInfo getFullOrgUnitInfo(IObjectPK pk) throws BOSException {
				return OrgUnits.get(ctx, pk.toString(), FullOrgUnitInfo.class);
			}
		};
	}
}
