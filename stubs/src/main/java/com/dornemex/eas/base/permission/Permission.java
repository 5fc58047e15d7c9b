// Stand-in for the ERP host: a user holds a function permission (T_PM_PERMITEM, by its name) in a unit when
// T_PM_USERORGPERM grants it; without a user or unit there is no grant.
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.util.app.DbUtil;

import java.sql.SQLException;

public class Permission implements IPermission {
	public boolean hasFunctionPermission(IObjectPK userPK, IObjectPK orgPK, String permItemName) throws BOSException {
		if (userPK == null || orgPK == null)
			return false;
		try {
			return DbUtil.executeQuery(null, "select g.FID from T_PM_USERORGPERM g inner join T_PM_PERMITEM i on i.FID = g.FPERMITEMID"
					+ " where g.FOWNER = ? and g.FORGID = ? and i.FNUMBER = ?", new Object[] { userPK.toString(), orgPK.toString(), permItemName }).next();
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}
}
