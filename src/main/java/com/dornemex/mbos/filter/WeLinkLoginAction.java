/*
 * Logs in a request that comes from WeLink. getWelinkUserid takes the WeLink user id from the
 * session's "openid" attribute or from the WeLink API. doLoginAndBind looks for a backend user
 * already mapped to that id in T_PM_EASWLUSERMAP. If there is none, doAutoBind matches a user
 * first by person number (corpUserId) and then by phone, logs them in and records the mapping
 * through doBind. login stores the resulting Context in a SessionInfo tagged FROM_WELINK.
 */
package com.dornemex.mbos.filter;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.lightapp.xt.util.LoginHelper;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.welink.WeLinkAPI;
import com.dornemex.mbos.welink.WeLinkAPIFactory;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class WeLinkLoginAction {
	private static final Logger logger = Logger.getLogger(WeLinkLoginAction.class);

	public static void login(HttpServletRequest httpRequest, String eid, String welinkCode, String welinkClientId) throws Exception {
		String userid = getWelinkUserid(httpRequest, eid, welinkCode, welinkClientId);
		Context ctx = doLoginAndBind(eid, userid, welinkClientId);
		SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_WELINK, eid, ctx);
		sessionInfo.put("welinkCode", welinkCode);
		sessionInfo.put("welinkClientId", welinkClientId);
		SessionManager.putSessionInfo(httpRequest, sessionInfo);
	}

	private static String getWelinkUserid(HttpServletRequest httpRequest, String eid, String welinkCode, String welinkClientId) {
		// Any "openid" already in the session is reused without calling WeLink; WXLoginAction
		// writes the same attribute, so an existing WX value would be taken as the WeLink id.
		String openid = (String) httpRequest.getSession().getAttribute("openid");
		if (StringUtils.isEmpty(openid)) {
			WeLinkAPI weLinkAPI = WeLinkAPIFactory.getWeLinkAPI("login");
			String accessToken = weLinkAPI.getAccessToken(welinkClientId);
			openid = weLinkAPI.getUserid(welinkCode, accessToken);
		}

		HttpSession session = httpRequest.getSession();
		session.setAttribute("openid", openid);
		session.setAttribute("eid", eid);
		session.setAttribute("isWelink", "true");
		session.setAttribute("sessionTime", Long.valueOf(System.currentTimeMillis()));
		return openid;
	}

	public static Context doLoginAndBind(String eid, String userid, String appKey) throws Exception {
		// The query context is built from the database code configured for this eid and has no
		// caller; it is used only for lookups before login.
		String ais = XTServiceConfig.getInstance().getDbCode(eid);
		Context dbctx = new Context(null, "eas", ais, new Locale("l2"));

		UserInfo user = getUserByUserid(userid, dbctx);

		Context ctx = null;
		// No mapped user means a first WeLink login, which goes through auto-binding.
		if (user == null) {
			ctx = doAutoBind(dbctx, eid, userid, appKey);
		} else {
			ctx = XTLoginHelper.loginEAS(user, eid);
		}
		return ctx;
	}

	private static UserInfo getUserByUserid(String userid, Context dbctx) {
		UserInfo user = null;
		// Only users that are not deleted (fisdelete = 0) match, and only the first matching row
		// is read.
		String sql = "select us.* from t_pm_user us,T_PM_easwlusermap xt where xt.fxtId=? and xt.fuserId=us.fid and us.fisdelete = 0";
		try {
			IRowSet dataSet = DbUtil.executeQuery(dbctx, sql, new Object[] { userid });
			if (dataSet.next()) {
				user = new UserInfo();
				user.setId(BOSUuid.read(dataSet.getString("FID")));
				user.setName(dataSet.getString("FNAME_L2"));
				user.setNumber(dataSet.getString("FNumber"));
			}
		} catch (Exception e) {
			logger.error(new StringBuilder().append("WeLinkLoginAction == getUserByXtId== ").append(e).toString());
			// Any query failure, such as a missing mapping table, is reported as
			// Login_UserMapTableNotFound.
			throw new MBosException(ErrorCode.Login_UserMapTableNotFound, null, e);
		}

		return user;
	}

	private static Context doAutoBind(Context ctx, String eid, String userid, String appKey) {
		Context loginCtx = null;
		WeLinkAPI weLinkAPI = WeLinkAPIFactory.getWeLinkAPI("login");
		String accessToken = weLinkAPI.getAccessToken(appKey);
		HashMap<String, Object> useridInfo = weLinkAPI.getUseridInfo(userid, accessToken);
		String mobile = (String) useridInfo.get("mobileNumber");
		String corpUserId = (String) useridInfo.get("corpUserId");
		// At least one of corpUserId or mobile is needed; with both empty no lookup is attempted.
		if ((StringUtils.isEmpty(corpUserId)) && (StringUtils.isEmpty(mobile))) {
			throw new MBosException(ErrorCode.Login_UserNotFound);
		}
		try {
			UserInfo user = null;

			user = getUserByUserNumber(ctx, corpUserId);
			if ((user == null) && (!(StringUtils.isEmpty(mobile)))) {
				// strip the "+86-" country prefix before looking up by phone
				mobile = mobile.replaceAll("\\+86\\-", "");
				user = LoginHelper.getUserByPhone(ctx, mobile);
			}
			// Any failure in lookup, login or binding below is turned into Login_UserNotFound, and
			// the original exception is only logged.
			loginCtx = XTLoginHelper.loginEAS(user, eid);
			// doBind catches its own errors, so a failed mapping write does not fail the login.
			doBind(loginCtx, userid);
		} catch (Exception e) {
			logger.error(new StringBuilder().append("WeLinkLoginAction  doAutoBind Exception").append(e).toString());
			throw new MBosException(ErrorCode.Login_UserNotFound);
		}

		return loginCtx;
	}

	private static UserInfo getUserByUserNumber(Context ctx, String userNumber) {
		System.out.println(new StringBuilder().append("WeLinkLoginAction getUserByUserNumber corpUserId:").append(userNumber).toString());
		String sql = "SELECT B.FID,B.FNAME_L2,B.FNUMBER FROM T_BD_PERSON A,T_PM_USER B WHERE A.FID = B.FPERSONID AND A.FNUMBER =  ? ";
		UserInfo user = null;
		try {
			IRowSet dataSet = DbUtil.executeQuery(ctx, sql, new Object[] { userNumber });
			// A user is returned only when exactly one row matches, so a person number shared by
			// two users yields null and the phone lookup is tried next.
			if ((dataSet.next()) && (dataSet.size() == 1)) {
				user = new UserInfo();
				user.setId(BOSUuid.read(dataSet.getString(1)));
				user.setName(dataSet.getString(2));
				user.setNumber(dataSet.getString(3));
			}
		} catch (Exception e) {
			// Query errors are logged and null is returned, which lets the phone fallback run.
			logger.error("WeLinkLoginAction getUserByUserNumber error: ", e);
		}
		return user;
	}

	private static void doBind(Context ctx, String openid) {
		// Same upsert as in WXLoginAction, against the WeLink mapping table and through DbUtil: an
		// existing row keyed by the caller's user id gets its FXTID updated, otherwise a row is
		// inserted.
		String userid = ctx.getCaller().toString();
		String sql = "SELECT FID FROM T_PM_EASWLUSERMAP WHERE FUserID = ? ";
		try {
			IRowSet dataSet = DbUtil.executeQuery(ctx, sql, new Object[] { userid });
			if (dataSet.next()) {
				sql = "UPDATE T_PM_EASWLUSERMAP SET FXTID = ? WHERE FUserID = ? ";
				DbUtil.execute(ctx, sql, new Object[] { openid, userid });
			} else {
				sql = "select fid,  fpersonid, fnumber, fname_l2 from t_pm_user where fid = ?";
				dataSet = DbUtil.executeQuery(ctx, sql, new Object[] { userid });
				String fpersonid = null;
				String fnumber = null;
				String fname = null;
				// A missing user row leaves person id, number and name null, and they are inserted
				// as nulls.
				if (dataSet.next()) {
					fpersonid = dataSet.getString(2);
					fnumber = dataSet.getString(3);
					fname = dataSet.getString(4);
				}
				sql = "insert into T_PM_EASWLUSERMAP (fid, fpersonid, fuserid, fxtid, fusernumber,fusername,fpersonname)  values(newbosid('ABCD8899'),?,?,?,?,?,'流程助手绑定')";
				DbUtil.execute(ctx, sql, new Object[] { fpersonid, userid, openid, fnumber, fname });
			}
		} catch (Exception e) {
			logger.error("WeLinkLoginAction autobind error: ", e);
		}
	}
}
