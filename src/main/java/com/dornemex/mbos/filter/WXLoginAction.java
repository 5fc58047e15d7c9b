/*
 * Logs in a request that comes from WeChat. loginEAS turns the code and state into an openid
 * through WXUtil, stores openid, eid, a WX flag and the login time in the HTTP session, and gets a
 * Context from LightAppServiceFacade. login wraps that Context in a SessionInfo tagged FROM_WX,
 * adds code and state, and registers it with SessionManager. bind0 upserts a mapping row from the
 * logged-in user to an openid in one of two mapping tables.
 */
package com.dornemex.mbos.filter;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.lightapp.wx.WXUtil;
import com.dornemex.lightapp.xt.LightAppServiceFacade;
import com.dornemex.lightapp.xt.UserNotFoundException;
import com.dornemex.lightapp.xt.dto.XtParamsDTO;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.util.db.SQLUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class WXLoginAction {

	private static Logger logger = Logger.getLogger(WXLoginAction.class);

	public static void login(HttpServletRequest httpRequest, String eid,
			String code, String state) throws Exception {
		Context ctx;
		try {
			ctx = loginEAS(httpRequest, eid, code, state);
			SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_WX, eid, ctx);
			// Keeping code and state in the SessionInfo lets later handlers see which WeChat
			// authorization produced this session.
			sessionInfo.put("code", code);
			sessionInfo.put("state", state);
			SessionManager.putSessionInfo(httpRequest, sessionInfo);
		} catch (Exception e) {
			// matched by class name so the workflow exception class need not be on the classpath
			if ("com.dornemex.lightapp.exception.WorkflowException".equals(e
					.getClass().getName()))
				throw new MBosException(
						ErrorCode.Connet_WXUseridInfo_Exception, null, e);
			// User-not-found becomes Login_UserNotFound; any other exception is rethrown unchanged
			// below.
			if (e instanceof UserNotFoundException) {
				throw new MBosException(ErrorCode.Login_UserNotFound, null, e);
			}
			throw e;
		}
	}

	private static Context loginEAS(HttpServletRequest httpRequest, String eid,
			String code, String state) throws Exception {
		Context ctx = null;
		HttpSession session = httpRequest.getSession();
		XtParamsDTO xtparamsDto = WXUtil.getXtParamsDTO(httpRequest, session,
				code, state);
		// The eid argument overwrites whatever the DTO carried, so the eid check below fails only
		// when the caller passed a null eid.
		if (xtparamsDto != null)
			xtparamsDto.setEid(eid);
		if ((xtparamsDto == null)
				|| (xtparamsDto.getEid() == null)
				|| (xtparamsDto.getOpenid() == null))
			throw new MBosException(ErrorCode.Login_LoginEASContextFailed);
		// These attributes are written before the facade login, so they remain in the session even
		// if that login throws.
		session.setAttribute("openid", xtparamsDto.getOpenid());
		session.setAttribute("eid", eid);
		session.setAttribute("isWX", "true");

		ctx = LightAppServiceFacade.loginEAS(httpRequest, xtparamsDto);
		// sessionTime is recorded only after the facade login returns.
		session.setAttribute("sessionTime", Long.valueOf(System
				.currentTimeMillis()));
		return ctx;
	}

	private static void bind0(Context ctx, String openid, boolean isFromXT)
			throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// The mapping row is keyed by the caller's user id taken from the Context, not by the
		// openid.
		String userid = ctx.getCaller().toString();
		String tableName = " T_PM_EASWXUSERMAP ";
		String sql = null;
		// isFromXT picks the XT mapping table instead of the WX one; the names are padded with
		// spaces so the concatenated SQL stays valid.
		if (isFromXT) {
			tableName = " T_PM_EASXTUSERMAP ";
		}
		sql = new StringBuilder().append("SELECT FID FROM ").append(tableName)
				.append(" WHERE FUserID = ? ").toString();
		try {
			con = EJBFactory.getConnection(ctx);
			ps = con.prepareStatement(sql);
			ps.setString(1, userid);
			rs = ps.executeQuery();
			// An existing row for the user only has its FXTID replaced by the new openid;
			// otherwise a new row is inserted.
			if (rs.next()) {
				sql = new StringBuilder().append("UPDATE ")
						.append(tableName)
						.append(" SET FXTID = ? WHERE FUserID = ? ").toString();

				// Each statement is closed before the variable is reassigned to the next prepared
				// statement.
				ps.close();
				ps = con.prepareStatement(sql);

				ps.setString(1, openid);
				ps.setString(2, userid);
				ps.executeUpdate();
			} else {
				sql = "select fid,  fpersonid, fnumber, fname_l2 from t_pm_user where fid = ?";
				ps.close();
				ps = con.prepareStatement(sql);
				ps.setString(1, userid);
				rs = ps.executeQuery();

				String fpersonid = null;
				String fnumber = null;
				String fname = null;
				// If the user row is missing, person id, number and name stay null and the insert
				// still runs with nulls.
				if (rs.next()) {
					fpersonid = rs.getString(2);
					fnumber = rs.getString(3);
					fname = rs.getString(4);
				}

				// The fid comes from the database function newbosid, and fpersonname is set to a
				// fixed literal rather than the person's name.
				sql = new StringBuilder()
						.append("insert into ")
						.append(tableName)
						.append(" (fid, fpersonid, fuserid, fxtid, fusernumber,fusername,fpersonname) ")
						.append(" values(newbosid('ABCD8899'),?,?,?,?,?,'流程助手绑定')")
						.toString();

				logger.debug(new StringBuilder().append("WXUtils sql :")
						.append(sql).toString());

				ps.close();
				ps = con.prepareStatement(sql);

				ps.setString(1, fpersonid);
				ps.setString(2, userid);
				ps.setString(3, openid);
				ps.setString(4, fnumber);
				ps.setString(5, fname);

				ps.execute();
			}
		} catch (SQLException e) {
			logger.debug("WXUtils error: ", e);
			// SQL failures are rethrown as MBosException with SQL_Exception; cleanup in finally
			// closes the result set, statement and connection either way.
			throw new MBosException(ErrorCode.SQL_Exception, e.getMessage(), e);
		} finally {
			SQLUtils.cleanup(rs, ps, con);
		}
	}
}
