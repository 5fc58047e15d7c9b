package com.dornemex.lightapp.xt.util;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

/** ERP user lookups of the light-app sign-ins. */
public class LoginHelper {

	/** The user whose person has this mobile number, or null. */
	public static UserInfo getUserByPhone(Context ctx, String mobile) throws Exception {
		IRowSet rs = DbUtil.executeQuery(ctx, "select u.FID, u.FNAME_L2, u.FNUMBER from T_PM_USER u, T_BD_PERSON p"
				+ " where u.FPERSONID = p.FID and p.FCELL = ? and u.FISDELETE = 0", new Object[] { mobile });
		if (!rs.next())
			return null;
		UserInfo user = new UserInfo();
		user.setId(BOSUuid.read(rs.getString("FID")));
		user.setName(rs.getString("FNAME_L2"));
		user.setNumber(rs.getString("FNUMBER"));
		return user;
	}
}
