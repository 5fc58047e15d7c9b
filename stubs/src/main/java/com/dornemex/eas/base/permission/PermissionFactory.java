// Stand-in for the ERP host: function permissions granted to users (T_PM_FUNCPERMISSION).
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.util.app.DbUtil;

import java.sql.SQLException;

public class PermissionFactory {

	public static IPermission getLocalInstance(final Context ctx) {
		return new IPermission() {
			public void checkFunctionPermission(IObjectPK userPK, IObjectPK orgPK, Object uiPK, String permName)
					throws BOSException {
				try {
					if (!DbUtil.executeQuery(ctx, "select 1 from T_PM_FUNCPERMISSION where FUSERID=? and FPERMNAME=?",
							new Object[] { userPK.toString(), permName }).next())
						throw new PermissionServiceException("no permission " + permName);
				} catch (SQLException e) {
					throw new BOSException(e);
				}
			}
		};
	}
}
