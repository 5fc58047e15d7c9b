// Stand-in for the ERP host: the signed-in user of a context (T_PM_USER row of its caller).
package com.dornemex.eas.util.app;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.jdbc.rowset.IRowSet;

public class ContextUtil {
	public static UserInfo getCurrentUserInfo(Context ctx) throws Exception {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FNAME_L2, FNUMBER from T_PM_USER where FID = ?",
				new Object[] { ctx.getCaller().toString() });
		if (!rs.next())
			return null;
		UserInfo user = new UserInfo();
		user.setId(BOSUuid.read(rs.getString(1)));
		user.setName(rs.getString(2));
		user.setNumber(rs.getString(3));
		return user;
	}
}
