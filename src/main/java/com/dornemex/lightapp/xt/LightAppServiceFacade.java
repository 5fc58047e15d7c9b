/*
 * Signs a light-app user into the ERP server. The eid picks the database, the open id is mapped to
 * a user row, and that user is handed to XTLoginHelper.
 */
package com.dornemex.lightapp.xt;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.lightapp.xt.dto.XtParamsDTO;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Signs the ERP user mapped to a WeChat Work open id in: the map is T_PM_EASWXUSERMAP, which the
 * WeChat bind of LoginFilter writes.
 */
public class LightAppServiceFacade {

	public static Context loginEAS(HttpServletRequest httpRequest, XtParamsDTO params) throws Exception {
		// This context only serves the mapping query. Its database code is the one XTServiceConfig
		// gives for the eid.
		Context dbctx = new Context(null, "eas", XTServiceConfig.getInstance().getDbCode(params.getEid()), new Locale("l2"));
		// Deleted users are excluded. If several rows match, only the first returned row is used.
		IRowSet rs = DbUtil.executeQuery(dbctx, "select us.FID, us.FNAME_L2, us.FNUMBER from t_pm_user us, T_PM_EASWXUSERMAP m"
				+ " where m.FXTID = ? and m.FUSERID = us.FID and us.FISDELETE = 0", new Object[] { params.getOpenid() });
		if (!rs.next()) {
			throw new UserNotFoundException("no user for open id " + params.getOpenid());
		}
		UserInfo user = new UserInfo();
		user.setId(BOSUuid.read(rs.getString("FID")));
		user.setName(rs.getString("FNAME_L2"));
		user.setNumber(rs.getString("FNUMBER"));
		// The user passed on has only id, name and number set.
		return XTLoginHelper.loginEAS(user, params.getEid(), httpRequest);
	}
}
