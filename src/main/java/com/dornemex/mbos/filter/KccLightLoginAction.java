/*
 * Turns a KCC light-app code into a signed-in ERP session. login reuses an openid already in the
 * session or exchanges the code through the KCC API. It then records openid, eid and entryRole in
 * the session, finds the ERP user through the mapping table for the entry role, signs into EAS and
 * registers the session. handleKccLightBind writes the mapping row that a later login looks up.
 * mapTable and idColumn pick the table and the column together from entryRole.
 */
package com.dornemex.mbos.filter;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.kcclight.KccLightAPI;
import com.dornemex.mbos.kcclight.KccLightAPIFactory;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Sign-in from the KCC light app with a code. Entry role "1" (the WeChat entry) maps the KCC user
 * through FCORPUSERID of T_PM_EASWXUSERMAP, any other role through FXTID of T_PM_EASXTUSERMAP (as
 * ServiceApi_V117_Impl reads them). Without a mapping the user is asked to bind.
 */
public class KccLightLoginAction {

	public static void login(HttpServletRequest httpRequest, String eid, String code, String entryRole) throws Exception {
		HttpSession session = httpRequest.getSession();
		String openid = (String) session.getAttribute("openid");
		// A session that already holds an openid skips the code exchange, so the code is sent to
		// the KCC API only once per session.
		if (StringUtils.isEmpty(openid)) {
			KccLightAPI api = KccLightAPIFactory.getKccLightAPI(null);
			String accessToken = api.getAccessToken(eid, httpRequest.getParameter("accountId"), entryRole);
			openid = api.getUserid(code, accessToken);
		}
		// The openid is stored before the user lookup so it is still in the session when the
		// lookup fails with Login_UserNotFound and the user is asked to bind.
		session.setAttribute("openid", openid);
		session.setAttribute("eid", eid);
		session.setAttribute("entryRole", entryRole);
		// Locale l2 matches the FNAME_L2 column read below.
		Context dbctx = new Context(null, "eas", XTServiceConfig.getInstance().getDbCode(eid), new Locale("l2"));
		IRowSet rs = DbUtil.executeQuery(dbctx, "select us.FID, us.FNAME_L2, us.FNUMBER from t_pm_user us, " + mapTable(entryRole)
				+ " m where m." + idColumn(entryRole) + " = ? and m.fuserid = us.fid and us.fisdelete = 0", new Object[] { openid });
		if (!rs.next()) {
			throw new MBosException(ErrorCode.Login_UserNotFound);
		}
		UserInfo user = new UserInfo();
		user.setId(BOSUuid.read(rs.getString("FID")));
		user.setName(rs.getString("FNAME_L2"));
		user.setNumber(rs.getString("FNUMBER"));
		Context ctx = XTLoginHelper.loginEAS(user, eid, httpRequest);
		SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_KCCLIGHT, eid, ctx);
		sessionInfo.put("code", code);
		sessionInfo.put("entryRole", entryRole);
		SessionManager.putSessionInfo(httpRequest, sessionInfo);
		session.setAttribute("sessionTime", System.currentTimeMillis());
	}

	/** Maps the KCC user id to the signed-in ERP user, replacing an earlier mapping of that user. */
	public static void handleKccLightBind(Context ctx, String entryRole, String openid) throws Exception {
		// Any earlier mapping of this ERP user in the role's table is deleted first, so repeated
		// binds leave one row per user rather than adding more.
		String userid = ctx.getCaller().toString();
		String table = mapTable(entryRole);
		DbUtil.execute(ctx, "delete from " + table + " where fuserid = ?", new Object[] { userid });
		IRowSet rs = DbUtil.executeQuery(ctx, "select fpersonid, fnumber, fname_l2 from t_pm_user where fid = ?",
				new Object[] { userid });
		String fpersonid = null, fnumber = null, fname = null;
		if (rs.next()) {
			fpersonid = rs.getString(1);
			fnumber = rs.getString(2);
			fname = rs.getString(3);
		}
		DbUtil.execute(ctx, "insert into " + table + " (fid, fpersonid, fuserid, " + idColumn(entryRole)
				+ ", fusernumber, fusername) values (?,?,?,?,?,?)", new Object[] { BOSUuid.create("ABCD8899").toString(),
				StringUtils.isEmpty(fpersonid) ? "user_only" : fpersonid, userid, openid, fnumber, fname });
	}

	private static String mapTable(String entryRole) {
		return "1".equals(entryRole) ? "T_PM_EASWXUSERMAP" : "T_PM_EASXTUSERMAP";
	}

	private static String idColumn(String entryRole) {
		return "1".equals(entryRole) ? "FCORPUSERID" : "FXTID";
	}
}
