/*
 * Collects auto-login parameters for the current user. An LTPA token generated for the user's
 * number is encrypted with CryptoTean, and the local host IP is added. The team eid looked up for
 * the context's AIS value completes the returned map.
 */
package com.dornemex.mbos.common.util;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.CryptoTean;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.cp.eip.sso.ltpa.LtpaToken;
import com.dornemex.eas.cp.eip.sso.ltpa.LtpaTokenManager;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class loginUtil {
	final static Logger logger =Logger.getLogger(loginUtil.class);
		public static Map getToken(Context ctx) {//自动登录获取参数的方法
			Map map = new HashMap();
			try {
				UserInfo userInfo = ContextUtil.getCurrentUserInfo(ctx);
				String userName = userInfo.getNumber();
				LtpaToken token = LtpaTokenManager.generate(userName,LtpaTokenManager.getDefaultLtpaConfig());
				// 获取token: token的用户默认值是UserInfo的number属性
				String authPassword = token.getTokenStr();
				String encodePwd = CryptoTean.encrypt(userName,authPassword);
				String aix = ctx.getAIS();
				InetAddress addr = InetAddress.getLocalHost();
				String ip = addr.getHostAddress();
				map.put("encodePwd", encodePwd);//密码
				map.put("ip", ip);//IP
				// If the query returns several rows, the last one wins; with no rows eid stays
				// empty.
				String feid = "";
				String sql = "SELECT FTEAMEID FROM T_XT_PARAMCONFIG WHERE FDC = ? ";
				IRowSet rs=DbUtil.executeQuery(ctx, sql,new Object[] {aix}); 
				while(rs.next()){
					feid = rs.getString("FTEAMEID");
				}
				map.put("eid", feid);//企业号
				map.put("userName", userName);
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
			return map ;
		}

}
