/*
 * Logs a DingTalk user into EAS. login resolves a DingTalk userid from the session or the
 * authCode, then doLoginAndBind looks it up in the T_PM_easdtusermap mapping table. A mapped user
 * logs in directly. An unmapped one is matched by the mobile number DingTalk reports, logged in,
 * and written into the mapping table by handleDingtalkBind so the next lookup finds it.
 * checkIsHasUnionid caches whether the table has an FUnionid column, which shapes the binding SQL.
 * The final context is stored in a SessionInfo tagged FROM_DINGTALK.
 */
package com.dornemex.mbos.filter;

import com.alibaba.fastjson.JSON;
import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.lightapp.xt.util.LoginHelper;
import com.dornemex.mbos.dingtalk.DingtalkAPI;
import com.dornemex.mbos.dingtalk.DingtalkAPIFactory;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class DingtalkLoginAction {

	private static final Logger logger = Logger.getLogger(DingtalkLoginAction.class);
	
	public static void login(HttpServletRequest httpRequest,String eid,String authCode,String appKey) throws Exception {
		String userid = getDingtalkUserid(httpRequest, eid,authCode, appKey);
		Context ctx = DingtalkLoginAction.doLoginAndBind(httpRequest,eid,userid,appKey);
		SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_DINGTALK,eid,ctx);
		sessionInfo.put("authCode", authCode);
		sessionInfo.put("appKey", appKey);
		SessionManager.putSessionInfo(httpRequest, sessionInfo);
	}
	
	private static String getDingtalkUserid(HttpServletRequest httpRequest, String eid, String authCode, String appKey) {
		// An openid already in the session wins, so the authCode is exchanged only when the
		// session has none. The session attributes are rewritten on every call either way.
		String openid  = (String) httpRequest.getSession().getAttribute("openid");
		if(StringUtils.isEmpty(openid)){
			// 会话中没有时，通过access_token和authCode向钉钉获取userid
			DingtalkAPI dingTalkAPI = DingtalkAPIFactory.getDingTalkAPI("login");
			String accessToken = dingTalkAPI.getAccessToken(appKey);
			openid = dingTalkAPI.getUserid(authCode, accessToken);
		}
		HttpSession session = httpRequest.getSession();
		session.setAttribute("openid", openid);
		session.setAttribute("appKey", appKey);
		session.setAttribute("eid", eid);
		session.setAttribute("isDingtalk", "true");
		session.setAttribute("sessionTime", System.currentTimeMillis());//添加到Session中
		return openid;
	}

	private static Context doLoginAndBind(HttpServletRequest httpRequest,String eid,String userid,String appKey) throws Exception {
		String ais = XTServiceConfig.getInstance().getDbCode(eid);
		Context dbctx = new Context(null,"eas",ais,new Locale("l2"));
		UserInfo user = getUserByUserid(userid,dbctx);
		Context ctx = null;
		// A null user means no mapping row exists, which is what triggers the phone-based
		// auto-bind.
		if(user == null){
			//自动绑定
			logger.error("未找到钉钉与eas用户的绑定记录，钉钉用户id:"+userid);
			ctx = doAutoBind(httpRequest,dbctx,eid,userid,appKey);
		}else{
			ctx = XTLoginHelper.loginEAS(user, eid,httpRequest);
		}
		return ctx;
	}
	/**
	 * Joins users to the mapping table on FXTID and counts only users with fisdelete = 0. If
	 * several rows match, only the first is used. Any database error surfaces as
	 * Login_UserMapTableNotFound.
	 */
	private static UserInfo getUserByUserid(String userid,Context dbctx) {
		UserInfo user = null;
		String sql = "select us.* from t_pm_user us,T_PM_easdtusermap xt where xt.fxtId=? and xt.fuserId=us.fid and us.fisdelete = 0";
		try {
			IRowSet dataSet = DbUtil.executeQuery(dbctx,sql,new Object[]{userid});
			if(dataSet.next()){
				user = new UserInfo();
				user.setId(BOSUuid.read(dataSet.getString("FID")));
				user.setName(dataSet.getString("FNAME_L2"));
				user.setNumber(dataSet.getString("FNumber"));
			}
		} catch (Exception e) {
			logger.error("DingtalkLoginAction == getUserByXtId== "+e);
			throw new MBosException(ErrorCode.Login_UserMapTableNotFound,null,e);
		}
		return user;
	}
	//一键登录
	private static Context doAutoBind(HttpServletRequest httpRequest,Context ctx, String eid,String userid,String appKey) {
		//1、根据钉钉userid获取到员工的手机号码
		Context loginCtx = null;
		// A fresh access token is fetched for the user-info call. unionid goes into the session
		// before the mobile check, so it is kept even when matching fails.
		DingtalkAPI dingTalkAPI = DingtalkAPIFactory.getDingTalkAPI("login");
		String accessToken = dingTalkAPI.getAccessToken(appKey);
		HashMap<String, Object> useridInfo = dingTalkAPI.getUseridInfo(userid, accessToken);
		String mobile = (String) useridInfo.get("mobile");
		String unionid = (String) useridInfo.get("unionid");
		httpRequest.getSession().setAttribute("unionid", unionid);
		logger.error("从钉钉上获取到的用户信息:"+JSON.toJSONString(useridInfo));
		// Without a mobile number no EAS user can be matched, so login fails here.
		if(StringUtils.isEmpty(mobile)){
			throw new MBosException(ErrorCode.Login_UserNotFound);
		}
		//2、找到mobile对应的BOS系统中的用户
		try {
			// Failures in the phone lookup or the EAS login become Login_UserNotFound. Bind errors
			// are caught inside handleDingtalkBind and never reach this catch.
			UserInfo user = LoginHelper.getUserByPhone(ctx, mobile);
			loginCtx = XTLoginHelper.loginEAS(user, eid, httpRequest);
			handleDingtalkBind(loginCtx,userid,unionid);//处理绑定的内容
			return loginCtx;
		} catch (Exception e) {
			logger.error("DingtalkLoginAction  doAutoBind Exception" + e);
			throw new MBosException(ErrorCode.Login_UserNotFound);
		}
	}
	
	/**
	 * Cache for checkIsHasUnionid, shared by all requests: null until the first successful probe,
	 * then "1" if the FUnionid column exists and "0" if not.
	 */
	private static String HASUNIONID = null;
	
	//try bind dingtalk userid when success login
	public static void handleDingtalkBind(Context ctx,String dtUserId, String unionid) {
		// Upserts the mapping row for the logged-in caller. If a row linked by person id or user
		// id exists it is updated; otherwise a new row is inserted. FUnionid is written only when
		// that column exists.
		String hasUnionid = checkIsHasUnionid(ctx);
		String userid = ctx.getCaller().toString() ;
		String sql = "SELECT B.FPERSONID FROM T_PM_EASDTUSERMAP A,T_PM_USER B WHERE (A.FPERSONID = B.FPERSONID OR A.FUSERID = B.FID ) AND B.FID = ? ";
		try {
			IRowSet dataSet = DbUtil.executeQuery(ctx, sql, new Object[]{userid});
			Object[] param = null;
			if(dataSet.next()){// 有绑定数据，update
				String fpersonid = dataSet.getString("FPERSONID");
				// A user without a person gets the placeholder "user_only" stored as FPERSONID.
				fpersonid = StringUtils.isEmpty(fpersonid)?"user_only":fpersonid;
				sql = "UPDATE T_PM_EASDTUSERMAP SET FXTID=?,FPERSONID=?,FUnionid=?  WHERE FUserID = ?";
				// Without the column, both the FUnionid assignment and its value are dropped, so
				// three placeholders match three parameters instead of four.
				if("0".equals(hasUnionid) ){
					sql = sql.replace(",FUnionid=?", "");
					param = new Object[]{dtUserId,fpersonid,userid};
				}else{
					param = new Object[]{dtUserId,fpersonid,unionid,userid};
				}
				DbUtil.execute(ctx, sql,param);
			}else{
				sql = "select fid,  fpersonid, fnumber, fname_l2 from t_pm_user where fid = ?";
				dataSet = DbUtil.executeQuery(ctx, sql, new Object[]{userid});
				String fpersonid = null;
				String fnumber = null;
				String fname = null;
				if(dataSet.next()){
					fpersonid = dataSet.getString(2);
					fnumber = dataSet.getString(3);
					fname = dataSet.getString(4);
				}
				fpersonid = StringUtils.isEmpty(fpersonid)?"user_only":fpersonid;
				sql = "insert into T_PM_EASDTUSERMAP (fid, fpersonid, fuserid, fxtid, fusernumber,fusername,FUnionid,fpersonname) "
						+ " values(newbosid('ABCD8899'),?,?,?,?,?,?,'流程助手绑定')";
				if("0".equals(hasUnionid) ){
					// For the insert, dropping FUnionid leaves five placeholders for five values;
					// fpersonname always gets the fixed label.
					sql = sql.replace("FUnionid,", "").replace("?,?,?,?,?,?", "?,?,?,?,?");
					sql = sql.replace("FUnionid,", "");
					param = new Object[]{fpersonid,userid, dtUserId,fnumber,fname};
				}else{
					param = new Object[]{fpersonid,userid, dtUserId,fnumber,fname,unionid};
				}
				
				DbUtil.execute(ctx, sql,param);
			}
		} catch (Exception e) {
			logger.error("DingtalkLoginAction autobind error: ",e);
		}
	
	}
	
	/**
	 * Probes the ksql_usercolumns catalog. A failing probe returns "0" without caching, so the
	 * next call probes again.
	 */
	private static String checkIsHasUnionid(Context ctx){
		try {
			if(HASUNIONID==null){
				String sql ="select 1 from ksql_usercolumns where ksql_col_tabname='T_PM_EASDTUSERMAP' and ksql_col_name='FUnionid'";
				IRowSet rowset  = DbUtil.executeQuery(ctx, sql );
				HASUNIONID = rowset.next() ? "1" : "0";
			}
		} catch (Exception e) {
			logger.info("FUnionid filed not fond",e);
			return "0";
		}
		return HASUNIONID;
	}
}
