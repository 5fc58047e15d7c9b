/*
 * Logs a user into EAS by the person number of an employee. doLoginAndBind finds the single EAS
 * user whose person carries that number and logs in through XTLoginHelper.loginEAS. On success,
 * login drops any earlier SessionInfo, writes eid, employeeNumber and sessionTime to the HTTP
 * session, and stores a new SessionInfo tagged "IDAAS". When no user is found, login returns
 * without touching the session and without an error.
 */
package com.dornemex.mbos.filter;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class IdassLoginAction{

    private static final Logger logger = Logger.getLogger(IdassLoginAction.class);

    public static void login(HttpServletRequest httpRequest, String eid, String employeeNumber ) throws Exception {
        System.out.println("IdassLoginAction start login");
        long start = System.currentTimeMillis();
        Context ctx = IdassLoginAction.doLoginAndBind(eid, employeeNumber);
        if (ctx != null) {
            // The old session info is removed before the new one is stored, so the request carries
            // only this login.
            SessionManager.removeSessionInfo(httpRequest);
            HttpSession session = httpRequest.getSession();
            session.setAttribute("eid", eid);
            session.setAttribute("employeeNumber", employeeNumber);
            session.setAttribute("sessionTime", System.currentTimeMillis()); // 添加到Session中
            SessionInfo sessionInfo = new SessionInfo("IDAAS",eid,ctx);
            sessionInfo.put("employeeNumber", employeeNumber);
            // start4 is taken after the lookup and EAS login, so the printed time covers those
            // steps; 1500 ms elapsed prints 1.5.
            long start4 = System.currentTimeMillis();
            sessionInfo.put("eid", eid);
            sessionInfo.put("employeeNumber", employeeNumber);
            sessionInfo.put("sessionTime", System.currentTimeMillis());
            SessionManager.putSessionInfo(httpRequest, sessionInfo);
            System.out.println("IdassLoginAction doLoginAndBind " + " spend time(s):"
                    + ((start4 - start) / 1000.0));
        }
    }

    /**
     * Needs no request and returns null when no unique user matches; login relies on that null to
     * skip the session setup.
     */
    public static Context doLoginAndBind(String eid, String employeeNumber) throws Exception {
        String ais = XTServiceConfig.getInstance().getDbCode(eid);
        Context dbctx = new Context(null, "eas", ais, new Locale("l2"));
        UserInfo user = getUserByUserNumber(dbctx, employeeNumber);
        Context ctx = null;
        if(user == null){
            System.out.println("IdassLoginAction user == null");
        } else{
            System.out.println("IdassLoginAction doLoginEAS");
            ctx = XTLoginHelper.loginEAS(user, eid);
            System.out.println("user:" + user.getNumber());
            System.out.println("ctx:" + ctx);
        }
        return ctx;
    }

    private static UserInfo getUserByUserNumber(Context ctx, String userNumber) {
        System.out.println("WeLinkLoginAction getUserByUserNumber corpUserId:" + userNumber);
        String sql = "SELECT B.FID,B.FNAME_L2,B.FNUMBER FROM T_BD_PERSON A,T_PM_USER B WHERE A.FID = B.FPERSONID AND A.FNUMBER =  ? ";
        UserInfo user = null;
        try{
            IRowSet dataSet = DbUtil.executeQuery(ctx, sql, new Object[] { userNumber });
            // A user is built only when the row set holds exactly one row. Zero or several users
            // for the same person number give null, so an ambiguous number never logs in.
            if(dataSet.next() && dataSet.size() == 1){
                user = new UserInfo();
                user.setId(BOSUuid.read(dataSet.getString(1)));
                user.setName(dataSet.getString(2));
                user.setNumber(dataSet.getString(3));
            }
        } catch(Exception e) {
            logger.error("IdassLoginAction getUserByUserNumber error: ", e);
            // Database errors are wrapped in a RuntimeException and propagate out of login.
            throw new RuntimeException(e);
        }
        return user;
    }
}
