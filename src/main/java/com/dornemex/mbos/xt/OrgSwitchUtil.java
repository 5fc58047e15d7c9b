package com.dornemex.mbos.xt;

import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

/**
 * After a sign-in, switches the context to the user's default organisation unit
 * (T_PM_USER.FDEFORGUNITID), kept as "CurCompanyId".
 */
public class OrgSwitchUtil {

	public static void switchForLogin(Context ctx) throws Exception {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FDEFORGUNITID from T_PM_USER where FID = ?",
				new Object[] { ctx.getCaller().toString() });
		if (rs.next() && rs.getString(1) != null) {
			ctx.put("CurCompanyId", rs.getString(1));
		}
	}
}
