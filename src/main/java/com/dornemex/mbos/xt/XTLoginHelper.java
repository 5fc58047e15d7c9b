/*
 * Logs a user into the EAS backend and returns the resulting Context. loginByXtId finds the EAS
 * user either by primary key or through the T_PM_easxtusermap mapping of an open ID, then signs in
 * with an LTPA token instead of a stored password. All five shorter loginEAS overloads pass
 * through to the seven-argument one, which builds a LoginContext from the per-eid settings in
 * XTServiceConfig, runs fullLogin and calls OrgSwitchUtil.switchForLogin. loginEASWithDbInfo signs
 * in with explicit database settings and no eid config, and logout ends a session by its context
 * ID.
 */
package com.dornemex.mbos.xt;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.framework.session.BOSLoginException;
import com.dornemex.bos.framework.session.ILoginModule;
import com.dornemex.bos.framework.session.LoginContext;
import com.dornemex.bos.framework.session.LoginModuleFactory;
import com.dornemex.bos.framework.session.LoginType;
import com.dornemex.bos.sql.DbType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.base.usermonitor.UMRegistryInfo;
import com.dornemex.eas.base.usermonitor.UserMonitorFactory;
import com.dornemex.eas.cp.common.web.util.WebContextUtil;
import com.dornemex.eas.cp.eip.sso.ltpa.LtpaToken;
import com.dornemex.eas.cp.eip.sso.ltpa.LtpaTokenManager;
import com.dornemex.eas.util.CryptoTean;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.StringUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @function 登录
 */
public class XTLoginHelper
{

    private static final Logger     logger       = LoggerFactory.getLogger( XTLoginHelper.class );

    /**
     * Passes a null userId, so the lookup goes through the open-ID mapping table.
     */
    public static Context loginByXtId( javax.servlet.http.HttpServletRequest request, String eid, String openId,
            boolean isWx )
    {
        return loginByXtId(request,eid,openId,isWx,null);
    }
    /**
     * A non-null userId takes precedence and openId is then not used. Either lookup finding no row
     * ends in Login_UserNotFound. Lookup errors pass through as the lookup threw them, since they
     * occur before the try, while any failure during the EAS login is wrapped as
     * Login_LoginEASContextFailed.
     */
    public static Context loginByXtId( javax.servlet.http.HttpServletRequest request, String eid, String openId,
            boolean isWx, String userId  )
    {
        Context ctx = null;
        UserInfo user = null;
        if(userId!=null){
            user = getUserByUserId( eid, userId );
        }else{
        
            user = getUserByXtId( eid, openId, isWx );
        }
        if ( user == null )
        {
            logger.error( "LoginHelper == loginByXtId== No match User !!! eid:" + eid + ",openId:" + openId + ",isWx:"
                    + isWx );
            throw new MBosException( ErrorCode.Login_UserNotFound );
        }
        try
        {
            // 登录流程
            ctx = loginEAS(user,eid,request);
            return ctx;
        }
        catch ( Exception e )
        {
            logger.error( "LoginEAS failed", e );
            throw new MBosException( ErrorCode.Login_LoginEASContextFailed, e.getMessage(), e );
        }
    }

    /**
     * 用户名密码登录eas
     * 
     * @param eid
     * @param user
     * @param password
     * @return
     * @throws Exception
     */
    public static Context loginEAS( String eid, String user, String password ) throws Exception
    {

        // Plain password login: authType and pagePath are null, the language comes from the eid's
        // configured locale, and a fixed client IP is sent.
        return loginEAS( eid, user, password,"203.0.113.10",null,null,null );
    }

    public static Context loginEAS( String eid, String user, String password, String lang ) throws Exception
    {

        return loginEAS( eid, user, password,"203.0.113.10",lang,null,null );
    }
    
    /**
     * A non-empty pagePath is stored as the session's open window title after login.
     */
    public static Context loginEAS( String eid, String user, String password, String lang,String pagePath ) throws Exception
    {

        return loginEAS( eid, user, password,"203.0.113.10",lang,null,pagePath );
    }
    
    /**
     * Signs in without the user's password. An LTPA token is generated for the user number under
     * the default LTPA config, encrypted through CryptoTean with that number, and passed with
     * authType BaseTrdLtpaToken, which selects the token branch of the seven-argument loginEAS.
     */
    public static Context loginEAS( UserInfo user, String eid ) throws Exception
    {

        String userName = user.getNumber();
        LtpaToken token = LtpaTokenManager.generate(userName,LtpaTokenManager.getDefaultLtpaConfig());
        String authPassword = token.getTokenStr();
        String encodePwd = CryptoTean.encrypt( userName, authPassword );  //获得加密的密码
        
        return loginEAS( eid, userName, encodePwd,"203.0.113.10",null,"BaseTrdLtpaToken" ,null);
    }
    
    /**
     * Same token login as above, plus pagePath taken from the request parameter of that name; a
     * missing parameter gives null, so no window title is set.
     */
    public static Context loginEAS( UserInfo user, String eid,HttpServletRequest httpRequest ) throws Exception
    {

        String userName = user.getNumber();
        LtpaToken token = LtpaTokenManager.generate(userName,LtpaTokenManager.getDefaultLtpaConfig());
        String authPassword = token.getTokenStr();
        String encodePwd = CryptoTean.encrypt( userName, authPassword );  //获得加密的密码
        
        return loginEAS( eid, userName, encodePwd,"203.0.113.10",null,"BaseTrdLtpaToken",httpRequest.getParameter("pagePath") );
    }
    
    /**
     * 用户名密码登录eas
     * 
     * 
     * @param eid
     * @param user 用户名
     * @param password 密码
     * @param authType 校验类型，为null时按普通用户名密码登录
     * @return
     * @throws Exception
     */
    public static Context loginEAS( String eid, String user, String password, String clientIP, String lang,String authType,String pagePath )
            throws Exception
    {
        // The solution name, database code, locale and database type below all come from this
        // config for the eid, after checkXTServiceConfigFile has been called for it.
        XTServiceConfig cfg = XTServiceConfig.getInstance();
        cfg.checkXTServiceConfigFile( eid );
        String sln = cfg.getSlnName( eid );
        String aix = cfg.getDbCode( eid );
        Locale locale = null;
        // An explicit lang wins; otherwise the eid's configured locale string is used. Either way
        // the whole string becomes the Locale language, so a value like zh_CN is not split into
        // language and country.
        if ( lang != null )
        {
            locale = new Locale( lang );
        }
        else
        {
            locale = new Locale( cfg.getLocale( eid ) );
        }
        LoginContext loginCtx = null;
        // Token logins use the constructor that also takes the client IP, passed twice, and record
        // the auth pattern in the login context map.
        if(authType!=null){
            loginCtx = new LoginContext( user, password, sln, aix, locale,clientIP,clientIP );
            
        	loginCtx.put("UserAuthPattern",authType); 
        	
        	// A contextID already present in the login context map is applied here, though the new
        	// Context's ID replaces it further down.
        	String contextID = (String) loginCtx.get("contextID");
        	
        	if(contextID!=null){
        	    
        	    loginCtx.setContextID( contextID );
        	}
        }else{
            loginCtx = new LoginContext( user, password, sln, aix, locale );
        }
        // The database type code and name, the client IP and the MOBILE login type are set on both
        // branches.
        loginCtx.put( "dbTypeCode", cfg.getDbType( eid ) );
        loginCtx.put( "dbType", DbType.getName( cfg.getDbType( eid ) ) );
        loginCtx.put( "ClientIP", clientIP );
        loginCtx.setLoginType( LoginType.MOBILE );
        // This Context is built from the login settings so initRpcConfig can receive it before
        // fullLogin runs; loginCtx then takes its ID, which fullLogin and the user-monitor lookup
        // both use.
        Context userContext = new Context( null, loginCtx.getSlnName(), loginCtx.getAis(), loginCtx.getLocale(),
                loginCtx.getContextID() );
        loginCtx.setContextID( userContext.getContextID() );
        WebContextUtil.initRpcConfig( userContext );
        ILoginModule loginModule = LoginModuleFactory.getRemoteInstance();
        Context userCtx = loginModule.fullLogin( loginCtx );
        // The organisation switch runs on the logged-in context before it is returned, and any
        // failure reaches the caller.
        OrgSwitchUtil.switchForLogin( userCtx );
        
        // With a pagePath, the session's user-monitor entry, found by context ID, gets it as the
        // open window title; if there is no entry, nothing is updated.
        if(!StringUtils.isEmpty(pagePath))
        {
        	UMRegistryInfo monitorInfo = (UMRegistryInfo) UserMonitorFactory.getRemoteInstance().getValue(loginCtx.getContextID());
            if (monitorInfo != null)
            {
                monitorInfo.setOpenWindowTitle(pagePath);
                UserMonitorFactory.getRemoteInstance().update(monitorInfo);
            }
        }
     	
        return userCtx;
    }

    /***
     * 根据数据库信息登录EAS
     * 
     * @param user
     * @param password
     * @param aix
     * @param lang 语言 如zh_HK，默认为L2
     * @param dbType
     * @return
     * @throws BOSException
     * @throws BOSLoginException
     */
    public static Context loginEASWithDbInfo( String user, String password, String aix, String lang, int dbType )
            throws BOSException, BOSLoginException
    {
        // Reads nothing from XTServiceConfig: the solution is fixed to eas, and the locale is L2
        // when StringUtils.isEmpty reports lang empty. No organisation switch or page-path
        // handling follows the login.
        String sln = "eas";
        Locale locale = StringUtils.isEmpty( lang ) ? new Locale( "L2" ) : new Locale( lang );
        LoginContext loginCtx = new LoginContext( user, password, sln, aix, locale );
        loginCtx.put( "dbTypeCode", dbType );
        loginCtx.put( "dbType", DbType.getName( dbType ) );
        loginCtx.put( "ClientIP", "203.0.113.10" );
        loginCtx.setLoginType( LoginType.MOBILE );
        Context userContext = new Context( null, loginCtx.getSlnName(), loginCtx.getAis(), loginCtx.getLocale(),
                loginCtx.getContextID() );
        loginCtx.setContextID( userContext.getContextID() );
        WebContextUtil.initRpcConfig( userContext );
        ILoginModule loginModule = LoginModuleFactory.getRemoteInstance();
        Context userCtx = loginModule.fullLogin( loginCtx );
        return userCtx;
    }

    /**
     * EAS用户登出
     * 
     * @param ctx
     * @return
     */
    public static boolean logout( Context ctx )
    {
        // Returns false for a null ctx or when the remote logout throws; the exception is only
        // logged.
        boolean success = false;
        try
        {
            if ( ctx != null )
            {
                ILoginModule loginModule = LoginModuleFactory.getRemoteInstance();
                success = loginModule.logout( ctx.getContextID() );
            }
            
        }
        catch ( Exception e )
        {
            logger.error( "LoginEAS failed", e );
        }
        return success;
    }

    /**
     * Queries through a new Context built from the eid's database code, solution eas and locale
     * l2, so no logged-in session is needed. It skips users whose fisdelete is not 0, uses only
     * the first matching row, and returns null when none match.
     */
    public static UserInfo getUserByXtId( String eid, String openId, boolean isWx )
    {
        String ais = XTServiceConfig.getInstance().getDbCode( eid );
        Context ctx = new Context( null, "eas", ais, new Locale( "l2" ) );
        UserInfo user = null;
        Object[] params = new Object[1];
        String sql = null;
        sql = "select us.* from t_pm_user us,T_PM_easxtusermap xt  where xt.fxtId=? and xt.fuserId=us.fid and us.fisdelete = 0";
        params[0] = openId;

        try
        {
            IRowSet dataSet = DbUtil.executeQuery( ctx, sql, params );
            if ( dataSet.next() )
            {
                user = new UserInfo();
                user.setId( BOSUuid.read( dataSet.getString( "FID" ) ) );
                user.setName( dataSet.getString( "FNAME_L2" ) );
                // Only the ID, the L2 name and the number are filled in; the token login reads
                // only the number.
                user.setNumber( dataSet.getString( "FNumber" ) );
            }
            return user;
        }
        catch ( Exception e )
        {
            user = null;
            logger.error( "LoginHelper == getUserByXtId== " + e );
            // Database errors, such as a missing mapping table, become Login_UserMapTableNotFound,
            // while an MBosException is rethrown as it is.
            if ( e instanceof MBosException )
            {
                MBosException mBosException = (MBosException) e;
                throw mBosException;
            }
            throw new MBosException( ErrorCode.Login_UserMapTableNotFound, null, e );
        }
    }

    /**
     * Looks the user up by the primary key FID. Unlike the open-ID lookup, it has no fisdelete
     * filter, so a row is returned whatever that flag holds.
     */
    public static UserInfo getUserByUserId( String eid, String userId )
    {
        String ais = XTServiceConfig.getInstance().getDbCode( eid );
        Context ctx = new Context( null, "eas", ais, new Locale( "l2" ) );
        UserInfo user = null;
        Object[] params = new Object[1];
        String sql = null;
        sql = "select * from t_pm_user where FID=? ";
        params[0] = userId;

        try
        {
            IRowSet dataSet = DbUtil.executeQuery( ctx, sql, params );
            if ( dataSet.next() )
            {
                user = new UserInfo();
                user.setId( BOSUuid.read( dataSet.getString( "FID" ) ) );
                user.setName( dataSet.getString( "FNAME_L2" ) );
                user.setNumber( dataSet.getString( "FNumber" ) );
            }
            return user;
        }
        catch ( Exception e )
        {
            user = null;
            logger.error( "LoginHelper == getUserByXtId== " + e );
            if ( e instanceof MBosException )
            {
                MBosException mBosException = (MBosException) e;
                throw mBosException;
            }
            // Errors get the same code as in the open-ID lookup, although this query reads no
            // mapping table.
            throw new MBosException( ErrorCode.Login_UserMapTableNotFound, null, e );
        }
    }
}
