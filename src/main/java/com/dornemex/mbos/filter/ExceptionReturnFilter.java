/*
 * Catches exceptions thrown further down the servlet filter chain and turns them into a response.
 * In cloud mode (MBOSVersion.ISCLOUD) every MBosException becomes the exception's JSON body.
 * Otherwise the error code picks an HTML error page, a bind page, a language-choice page, a JSON
 * body or a redirect to the login form. Any other throwable becomes a JSON body with
 * ErrorCode.Other_Unknow. The HTML pages come from renderError, which fills a classpath template
 * with the placeholder map each handler builds and escapes every value except the locale JSON.
 * RequestContext is opened before the chain runs and closed in finally, so it spans both the
 * request and the error handling.
 */
package com.dornemex.mbos.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.util.ActionUtil;
import com.dornemex.mbos.actions.LoginAction;
import com.dornemex.mbos.actions.util.lczsConstant;
import com.dornemex.mbos.cms.CMStorage;
import com.dornemex.mbos.cms.StoreEidGetter;
import com.dornemex.mbos.component.Page;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.core.RequestContext;
import com.dornemex.mbos.enterprise.EntInfo;
import com.dornemex.mbos.enterprise.EntInfoLoader;
import com.dornemex.mbos.enterprise.YZJContextLoader;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.factory.FactoryFactory;
import com.dornemex.mbos.factory.ObjectFactory;
import com.dornemex.mbos.redis.CacheUtils;
import com.dornemex.mbos.redis.RedisKeys;
import com.dornemex.mbos.session.SessionDAOFactory;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.FileUtils;
import com.dornemex.mbos.utils.LogUtil;
import com.dornemex.mbos.utils.LoggerFactory;
import com.dornemex.mbos.utils.MBOSVersion;
import com.dornemex.mbos.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ExceptionReturnFilter implements Filter {
	/**
	 * Log4j logger that records each caught exception, with its stack trace, before any response
	 * is written.
	 */
	private static Logger logger = Logger.getLogger(ExceptionReturnFilter.class);
	/**
	 * Context root put in front of the servlet path when the redirect target is rebuilt for the
	 * login form and the language-choice page, e.g. servlet path /x gives /mbos/x.
	 */
	public static final String ROOT_NAME = "/mbos";

	
	@Override
	public void destroy() {
		
	}
	
	/**
	 * Only exceptions thrown by downstream filters and the servlet reach these handlers. An
	 * exception thrown by a handler is not caught by the sibling catch clause and leaves the
	 * filter, though finally still ends the request context.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		// Begins the per-request context before the chain so downstream code and the handlers
		// below can read it; the matching end is in finally.
		RequestContext.begin((HttpServletRequest) request);
		try {
			chain.doFilter(request, response);
		}	
		catch(MBosException e){
			logger.error("login error : "+e.getMessage(),e);
			// Cloud deployments get the exception's own JSON; other deployments get a response
			// chosen by error code.
			if(MBOSVersion.ISCLOUD){
				writeMBosException(response, e);
			}else{
				handleMBosException(request, response, e);
			}
		}catch(Throwable t) {
			logger.error("login error : "+t.getMessage(),t);
			// Anything that is not an MBosException is wrapped as ErrorCode.Other_Unknow and
			// written as JSON, in both deployment modes.
			writeUnknowException(response,t);
		} finally {
			RequestContext.end();
		}
	}

	/**
	 * Dispatches on the exception's error code to a handler that builds the response. The checks
	 * run in order, so a specific code listed earlier wins over the Connet_TokenUrl prefix match
	 * and the generic branches at the end.
	 */
	private void handleMBosException(ServletRequest request, ServletResponse response,
			MBosException e) throws IOException, UnsupportedEncodingException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		// 从session中获取eid
		String eid = null;
		// The eid is read from the current session first. A missing DAO leaves it null, and the
		// code falls back to the request parameter.
		if(SessionDAOFactory.getCurrentSessionDAO()!=null){
			eid = SessionDAOFactory.getCurrentSessionDAO().getAttribute("eid");
		}
		// 获取不到就从请求参数中获取
		if(StringUtils.isEmpty(eid)){
			eid = httpRequest.getParameter("eid");
			// An empty value or the literal text undefined becomes the string "null", e.g.
			// ?eid=undefined shows "null" in the page messages; an absent parameter leaves eid
			// null.
			if("".equals(eid)||"undefined".equals(eid)){
				eid = "null";
			}
		}
		
		String spath = request.getParameter("path");
		String sname = request.getParameter("name");
		String path = spath + "/" + sname;
		
		// Script execution and Redis read failures are not written to the per-enterprise log here;
		// every other code is logged under the eid's logger before dispatch.
		if(!"Script_ExecuteException".equals(e.getErrorCode().getCode()) 
			&& !"RedisReadException".equals(e.getErrorCode().getCode())){
			LoggerFactory.getLogger(eid).error(e.getMessage()+" ["+e.getDetail()+"]",e);
		}
		String mbosHomePage = Config.getInstance().getMbosHomePage();
		ErrorCode errorCode = e.getErrorCode();
		// Holds the template's placeholder values; every branch starts with id set to the eid and
		// adds the keys its template expects.
		Map<String, CharSequence> replaceMap = new HashMap<String, CharSequence>();
		replaceMap.put("id", eid);
		// A request that is not logged in is redirected to the login form, carrying the original
		// path and parameters, instead of getting a rendered page.
		if(ErrorCode.Login_Unlogined.equals(errorCode)){// 请先登录后再操作。
			handlerUnloginedException(httpRequest, httpResponse,eid);
			
		} else if(ErrorCode.Language_Change.equals(errorCode)){
			handlerLanguageChangeException(httpRequest, httpResponse);
			
		} else if(ErrorCode.Login_XTGetOpenIdError.equals(errorCode)||ErrorCode.Login_XTGetAccessTokenError.equals(errorCode)){
			handleXTException(httpRequest, httpResponse, eid, errorCode, replaceMap,e);
			
		} else if(ErrorCode.Login_UserNotFound.equals(errorCode)){
			handlerUserNotFoundException(e, httpRequest, httpResponse, eid,
					replaceMap, "输入的用户名或密码不正确，请重新输入。如确定输入无误仍无法登录，请联系管理员");
			
		} else if(ErrorCode.Login_UserMapTableNotFound.equals(errorCode)){
			handlerUserNotFoundException(e, httpRequest, httpResponse, eid,
					replaceMap, e.getErrorCode().getMessage());
			
		} else if(ErrorCode.Login_bindError.equals(errorCode)){
			LoggerFactory.getLogger("1818").error("绑定失败，"+e.getMessage()+" ["+e.getDetail()+"]",e);
			handlerUserNotFoundException(e, httpRequest, httpResponse, eid,
					replaceMap, "绑定失败");

		} else if(ErrorCode.Login_EIDNotFound.equals(errorCode)){
			replaceMap.put("pageTitle", "EID不存在");
			replaceMap.put("title", "请联系管理员处理");
			replaceMap.put("message", "错误信息：企业号："+eid+"，您的企业号未在平台注册，请在移动BOS平台进行注册");
			replaceMap.put("btnType", "link");
			replaceMap.put("btnUrl", "https://support.vendor.example/article/74446941370685696");
			renderError("common", replaceMap, httpResponse);
		}else if(ErrorCode.License_Exception.equals(errorCode)){
			// Both license codes share one handler.
			handlerNoLicenseException(e, httpResponse, replaceMap, eid);
		} else if(ErrorCode.LicenseUserCount_Exception.equals(errorCode)){
			handlerNoLicenseException(e, httpResponse, replaceMap, eid);
		} else if(ErrorCode.QRURL_Invalid.equals(errorCode)){
			handleQRException(httpResponse, replaceMap, eid);
		} else if(ErrorCode.Render_Exception.equals(errorCode)){
			handleRenderException(e, httpRequest, httpResponse, replaceMap, eid);
		} else if(ErrorCode.Transaction_Exception.equals(errorCode)){
			// (int)(Math.random()*100) gives a number from 0 to 99. It goes to the enterprise log,
			// wrapped as $(:n) next to the transaction detail, and onto the page, so a code a user
			// reports, e.g. 42, can be matched to that log line.
			int keyword = (int)(Math.random() * 100);
			LogUtil.getLogger(eid).error("\n$(:"+keyword+")\n"+e.getDetail()+"\n");
			new MBosException(ErrorCode.Transaction_Exception,
					"错误码："+keyword );
			replaceMap.put("pageTitle", "事务异常");
			replaceMap.put("title", "请联系管理员处理");
			replaceMap.put("message", "错误信息：企业号："+eid+"，错误信息：未知异常，错误码："+keyword + "请联系管理员处理");
			renderError("common", replaceMap, httpResponse);
		} else if(ErrorCode.Login_KickOut.equals(errorCode)){
			replaceMap.put("pageTitle", "账号登录重复");
			replaceMap.put("title", "账号登录重复");
			replaceMap.put("message", "错误信息：企业号："+eid+"，您的账号已在其他设备上登录，请先在已登录设备上退出登录。");
			renderError("common", replaceMap, httpResponse);
		} else if(ErrorCode.License_Exception_lczs.equals(errorCode)||ErrorCode.License_SHRNoAllow.equals(errorCode)){
			replaceMap.put("pageTitle", "许可异常");
			replaceMap.put("title", "许可异常， 企业号:"+eid);
			replaceMap.put("message", e.getErrorCode().getMessage());
			renderError("common", replaceMap, httpResponse);
		} else if(ErrorCode.License_otherapp_auth_noRegister.equals(errorCode)){
			replaceMap.put("pageTitle", "第三方专项服务");
			replaceMap.put("title", "第三方专项服务未注册， 企业号:"+eid);
			replaceMap.put("message", ErrorCode.License_otherapp_auth_noRegister.getMessage());
			renderError("common", replaceMap, httpResponse);
		} else if(ErrorCode.License_otherapp_auth_timeout.equals(errorCode)){
			replaceMap.put("pageTitle", "账号登录重复");
			replaceMap.put("title", "请联系管理员处理");
			replaceMap.put("message", "错误信息：企业号："+eid+"，您所在企业的专项服务已过期,请联系管理员处理。");
			renderError("common", replaceMap, httpResponse);
		} else if(ErrorCode.SQL_Exception.equals(errorCode)){
			replaceMap.put("pageTitle", "sql执行异常");
			replaceMap.put("title", "sql执行异常， 企业号:"+eid);
			replaceMap.put("message",e.getDetail());
			renderError("common", replaceMap, httpResponse);
		} else if(errorCode!=null &&errorCode.getCode()!=null&&errorCode.getCode().startsWith("Connet_TokenUrl")){
			replaceMap.put("pageTitle", "第三方app登陆失败");
			replaceMap.put("title", "请求第三方app接口出现了问题");
			replaceMap.put("message", "企业号："+eid+"，"+e.getDetail());
			renderError("common", replaceMap, httpResponse);
		} else {
			String servletPath = httpRequest.getServletPath();
			// These codes are returned as the exception's own JSON body instead of a page.
			if(ErrorCode.Script_ParseException.equals(errorCode)||ErrorCode.Script_ExecuteException.equals(errorCode)){
				ActionUtil.writeResponseJson(httpResponse, e.toJson());
			}else if(ErrorCode.BOS_Exception.equals(errorCode)){
				ActionUtil.writeResponseJson(httpResponse, e.toJson());
			}else if(ErrorCode.Script_NotFound.equals(errorCode)){
				ActionUtil.writeResponseJson(httpResponse, e.toJson());
			}else if(ErrorCode.EAS_Exception.equals(errorCode)){
				ActionUtil.writeResponseJson(httpResponse, e.toJson());
			}else if(ErrorCode.INVALID_INPUT.equals(errorCode)){
				ActionUtil.writeResponseJson(httpResponse, e.toJson());
			}else if(ErrorCode.Scheme_InvalidMappingEidException.equals(errorCode)){
				ActionUtil.writeResponseJson(httpResponse, e.toJson());
			}else if(ErrorCode.Storage_PackageExist.equals(errorCode)){
				ActionUtil.writeResponseJson(httpResponse, e.toJson());
				
			} else if(ErrorCode.APIVersion.equals(errorCode)){
				replaceMap.put("pageTitle", "移动BOS版本异常");
				replaceMap.put("title", "请联系管理员处理");
				replaceMap.put("message", "错误信息：企业号："+eid+"，当前版本过低，请升级到移动BOS最新版本");
				replaceMap.put("btnType", "link");
				// Links to the API upgrade help page under the configured home page.
				replaceMap.put("btnUrl", mbosHomePage+"doc/wiki.html?key=updateMbosApi");
				renderError("common", replaceMap, httpResponse);	
				LoggerFactory.getLogger("APIVersionError").error(e.getMessage()+e.getDetail(),e);
			} else {
				// Codes not matched above land here. The page uses the unknown-error text unless
				// one of the two named login codes matches.
				LoggerFactory.getLogger(eid).error(e.getMessage() + e.getDetail(),e);
				if(errorCode.equals(ErrorCode.Login_EASNotAvailable)){
					replaceMap.put("pageTitle", "无法连接EAS服务器");
					replaceMap.put("title", "请联系管理员处理");
					EntInfo easEntInfo = EntInfoLoader.getInstance().getEntInfo(eid);
					replaceMap.put("message", "错误信息：企业号："+eid+"，无法连接EAS服务器，请检查服务器是否正常启动，检查EAS外网地址"+(easEntInfo != null ? easEntInfo.getEasUrl() : "")+"/mbos 是否可以访问");
					replaceMap.put("btnType", "link");
					replaceMap.put("btnUrl", "https://support.vendor.example/questions/78441972813251840/answers/78441973752665088");
					LoggerFactory.getLogger("LoginEASNotAvailable").error(e.getMessage()+e.getDetail(),e);
				} else if(errorCode.equals(ErrorCode.Login_AppidIsNull)){
					replaceMap.put("pageTitle", "云之家请求异常");
					replaceMap.put("title", "请联系管理员处理");
					replaceMap.put("message", "错误信息：当前轻应用请求缺少参数appid，请管理员登录云之家给当前轻应用配置的URL加上参数appid");
					replaceMap.put("btnType", "link");
					replaceMap.put("btnUrl", "https://support.vendor.example/article/74442256820038400");
					renderError("common", replaceMap, httpResponse);
					LoggerFactory.getLogger("AppidIsNull").error(e.getMessage()+e.getDetail(),e);
					// Returns after rendering so the shared renderError below does not write a
					// second page.
					return;
				}else{
					replaceMap.put("pageTitle", "未知异常");
					replaceMap.put("title", "未知异常， 企业号:"+eid);
					replaceMap.put("message", e.getMessage());
					LoggerFactory.getLogger("OtherUnknow").error(e.getMessage()+e.getDetail(),e);
				}
				// Renders the page for Login_EASNotAvailable and for the unknown-error case.
				renderError("common", replaceMap, httpResponse);
			}
		}
	}

	/**
	 * Builds the page-open failure page. The error code and detail come from the MBosException
	 * that caused the render failure when there is one, otherwise from the render exception
	 * itself.
	 */
	private void handleRenderException(MBosException e,
			HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			Map<String, CharSequence> replaceMap, String eid) throws IOException {
		MBosException cause = null;
		if(e.getCause() instanceof MBosException){
			cause = (MBosException)e.getCause();
		}
		else{
			cause = e;
		}
		if(cause != null){
			replaceMap.put("pageTitle", "页面打开失败");
			replaceMap.put("title", "请联系管理员处理");
			replaceMap.put("btnType", "link");
			replaceMap.put("btnUrl", Config.getInstance().getMbosHomePage()+"doc/index.html");
			// A missing storage file gets a fixed not-found message naming the eid; any other
			// cause gets its code's text.
			if(ErrorCode.Storage_FileNotExist.equals(cause.getErrorCode())){
				replaceMap.put("message", "错误信息：企业号："+eid+"，找不到页面。"
						+ "请检查轻应用是否存在，如果是标准轻应用，则检查storeEid是否正确。 ");
			}else{
				// With a cause detail, the message is the cause code's text, two spaces, a colon
				// and that detail; without one it falls back to the outer exception's detail.
				if(cause.getDetail()!=null){
					String detail = cause.getErrorCode().getMessage();
					detail += "  :"+cause.getDetail();
					replaceMap.put("message", detail);
				}else{
					replaceMap.put("message", e.getDetail());
				}
			}
			LoggerFactory.getLogger("OtherUnknow").error(e.getMessage()+e.getDetail(),e);
			renderError("common", replaceMap, httpResponse);
		}
		
	}

	/**
	 * Renders a fixed expired-QR-code page in which only the eid varies.
	 */
	private void handleQRException(HttpServletResponse httpResponse,
			Map<String, CharSequence> replaceMap, String eid)
			throws IOException {
		replaceMap.put("pageTitle", "二维码已失效");
		replaceMap.put("title", "请联系管理员处理");
		replaceMap.put("message", "错误信息：企业号："+eid+"，二维码有效期为2小时，该二维码已失效，请在移动BOS平台重新预览生产二维码。");
		renderError("common", replaceMap, httpResponse);
	}

	/**
	 * Renders the license error page, then checks a per-eid cache counter that ends the method
	 * early once a value is already stored for that eid.
	 */
	private void handlerNoLicenseException(
			MBosException e,
			HttpServletResponse httpResponse, Map<String, CharSequence> replaceMap,
			String eid) throws IOException {
		EntInfo entInfo = EntInfoLoader.getInstance().getEntInfo(eid);
		String mbosHomePage = Config.getInstance().getMbosHomePage();
		// Non-cloud deployments get a plain page with the exception detail and a help link.
		if (!MBOSVersion.ISCLOUD) {
			replaceMap.put("pageTitle", "许可异常");
			replaceMap.put("title", "许可异常 ");
			replaceMap.put("message", e.getDetail());
			replaceMap.put("btnType", "link");
			replaceMap.put("btnUrl", mbosHomePage+"doc/wiki.html?key=crmDirect");
			
			renderError("common", replaceMap, httpResponse);
		} else {
			int serviceId = 0;
			String title = "许可数量不足";
			String successval = "1";
			String openid = "";
			try {
				// stack 格式: serviceId|userCount|successval|openid
				String[] list = e.getStack().split("\\|");
				serviceId = Integer.valueOf(list[0]);
				int userCount = Integer.valueOf(list[1]);
				successval = list[2];
				openid = list[3];
				DB db = DBFactory.getDBUtil();
				JSONArray ja = db
						.executeQuery(
								"select count  from t_license_info where eid=? and servicegroupid=?",
								new Object[] { eid, serviceId });
				// When no license row exists for this eid and service group, the title changes
				// from insufficient count to not purchased.
				if (ja.size() < 1) {
					title = "未购买许可";
				}
			} catch (Exception e1) {
				serviceId = 0;
			}
			replaceMap.put("pageTitle", title);
			replaceMap.put("title", "请联系管理员处理");
			replaceMap.put("message", e.getDetail());
			replaceMap.put("btnType", "link");
			// successval, openid, eid and serviceId are extra placeholders that only the cloud
			// variant of the page receives.
			replaceMap.put("successval", successval);
			replaceMap.put("openid", openid);
			replaceMap.put("eid", eid);
			replaceMap.put("serviceId", serviceId + "");
			replaceMap.put("btnUrl", mbosHomePage
					+ "doc/wiki.html?key=crmDirect");
			renderError("common", replaceMap, httpResponse);
		}
		
		if(entInfo != null){
			// The first call for an eid finds no cached value and stores 1. A later call while the
			// value is still cached computes 2 or more and returns before the steps below.
			String countStr = (String)CacheUtils.get(RedisKeys.sendMsg1perFiveMin, new String[]{eid});
			int count = 1;
			if(StringUtils.isEmpty(countStr)){
				CacheUtils.put(RedisKeys.sendMsg1perFiveMin, new String[]{eid}, count);
			}else{
				count = Integer.parseInt(countStr);
				count++;
			}
			
			if(count > 1){
				return;
			}
		}
		
		if (entInfo != null&&!StringUtils.isEmpty(entInfo.getTelphone())) {
			StringBuffer sb = new StringBuffer();
			sb.append("企业" + e.getDetail() + ",");
			StringBuffer head = new StringBuffer();
			head.append(" 您好！你已注册的").append(sb).append(mbosHomePage
					+ "doc/wiki.html?key=crmDirect");
		}
	}

	/**
	 * Renders the bind template prefilled with the incoming login parameters, or, for a missing
	 * user-mapping table, the common error page.
	 */
	private void handlerUserNotFoundException(MBosException e,
			HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			String eid, Map<String, CharSequence> replaceMap, String msg)
			throws IOException {
		String companyName;
		if (e.getErrorCode().equals(ErrorCode.Login_UserMapTableNotFound)) {
			replaceMap.put("pageTitle", "同步表不存在");
			replaceMap.put("title", "请联系管理员处理");
			replaceMap.put("message", "错误信息：缺少用户关系表，请在平台部署同步工具，并创建用户关系表：t_pm_easxtusermap");
			replaceMap.put("btnType", "link");
			replaceMap.put("btnUrl", "https://support.vendor.example/article/74446941370685696");
			renderError("common", replaceMap, httpResponse);
			return;
		} else {
			// When a ticket parameter is present, the caller's message is replaced with the prompt
			// to bind a user.
			if (!StringUtils.isEmpty(httpRequest.getParameter("ticket"))) {
				msg = "请绑定eas用户";
			}
			companyName = "移动BOS";
			if (!StringUtils.isEmpty(eid)) {
				EntInfo info = EntInfoLoader.getInstance().getEntInfo(eid);
				if (info != null
						&& !StringUtils.isEmpty(info.getCompanyName())) {
					companyName = info.getCompanyName();
				}
			}
			String redirect = httpRequest.getParameter("redirect");
			// Without an explicit redirect parameter, the current URL plus its query string is
			// used, e.g. /mbos/x?a=1, passed through encodeRedirectURL so a URL-based session id
			// can be appended.
			if (redirect == null) {
				String uri = httpRequest.getRequestURL().toString();
				String queryString = httpRequest.getQueryString();
				if (queryString != null)
					uri = uri + "?" + queryString;
				redirect = httpResponse.encodeRedirectURL(uri);
			}
			replaceMap.put("companyname", companyName);
			replaceMap.put("ticket", httpRequest.getParameter("ticket"));
			replaceMap.put("appid", httpRequest.getParameter("appid"));
			replaceMap.put("code", httpRequest.getParameter("code"));
			replaceMap.put("state", httpRequest.getParameter("state"));
			replaceMap.put("authCode", httpRequest.getParameter("authCode"));
			replaceMap.put("appKey", httpRequest.getParameter("appKey"));
			String ticket = httpRequest.getParameter("ticket");
			// When no eid was found earlier, the ticket is resolved to its context to get the eid.
			// An IOException there becomes a Login_Unknown MBosException, which leaves the filter
			// because it is thrown from inside doFilter's catch block.
			if(StringUtils.isEmpty(eid)&&!StringUtils.isEmpty(ticket)){
				try {
					JSONObject yzjcontext = YZJContextLoader.getInstance().getContext(ticket);
					eid = (String)yzjcontext.get("eid");
				} catch (IOException e1) {
					throw new MBosException(ErrorCode.Login_Unknown,e1.getMessage());
				}
			}
			replaceMap.put("eid", eid);
			replaceMap.put("agentid", httpRequest.getParameter("agentid"));
			replaceMap.put("redirect", redirect);
			replaceMap.put("message", msg);
		}
		// Reached only by the bind branch, since the table-missing branch returns.
		renderError("bind", replaceMap, httpResponse);
	}

	/**
	 * Renders one fixed verification-failure page for both the open-id and access-token failure
	 * codes.
	 */
	private void handleXTException(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, String eid, ErrorCode errorCode,
			Map<String, CharSequence> replaceMap,MBosException e) throws IOException {
		String mbosHomePage = Config.getInstance().getMbosHomePage();
		replaceMap.put("pageTitle", "云之家登录验证失败");
		replaceMap.put("title", "请联系管理员处理");
		replaceMap.put("message", "错误信息：云之家登录验证失败，请检查EAS服务器是否可以访问http://cloud.vendor.example");
		replaceMap.put("btnType", "link");
		replaceMap.put("btnUrl", mbosHomePage+"doc/wiki.html?key=XTGetOpenIdError");
		renderError("common", replaceMap, httpResponse);
	}

	/**
	 * Redirects to the login form with the original servlet path and all parameters packed into a
	 * single redirect parameter.
	 */
	private void handlerUnloginedException(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, String eid)
			throws IOException {
		String redurl = httpRequest.getServletPath();
		  Iterator<Map.Entry<String, String[]>> iter = httpRequest.getParameterMap().entrySet().iterator();
		  StringBuilder parurl = new StringBuilder();
		  boolean islanguagelogin = false;
		  while (iter.hasNext()) {
		   Map.Entry<String, String[]> entry = iter.next();
		   if (entry.getKey().equals("islanguagelogin")) {
				islanguagelogin =true;
		   }
		   // The first parameter starts with %3F and later ones with %26, and ? and & inside
		   // values are encoded the same way, so the whole original query stays inside the
		   // redirect value; e.g. a=1 and b=x&y give %3Fa=1%26b=x%26y, in the parameter map's
		   // iteration order.
		   if ("".equals(parurl.toString())) {
			    parurl.append("%3F" + entry.getKey());
			   } else {
			    parurl.append("%26" + entry.getKey());
			   }
		   String[] values = entry.getValue();
		   for (int i = 0; i < values.length; i++) {
		    parurl.append("=" + values[i].replaceAll("\\?", "%3F").replaceAll("\\&", "%26"));
		   }
		  }
		  
		  // The eid and appid are inserted as given; because of string concatenation, a missing
		  // appid appears as the text null.
		  String url = "/mbos/auth/loginForm?eid="+eid+"&appid="+httpRequest.getParameter("appid")+"&redirect="+ROOT_NAME+redurl+parurl;
		  // An islanguagelogin parameter, whatever its value, selects the language_login type;
		  // otherwise the type is browser_login.
		  if (islanguagelogin) {
			  url += "&type=language_login";
		}
		  else {
			  url += "&type=browser_login";
		}
		httpResponse.sendRedirect(url);
	}

	/**
	 * Renders the language-choice page. It rebuilds the current URL as the redirect, loads the
	 * page named by the path and name parameters, and offers the languages listed in that page's
	 * locale property, with names taken from storage.
	 */
	private void handlerLanguageChangeException(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse)
			throws IOException {
		String redurl = httpRequest.getServletPath();
		  Iterator<Map.Entry<String, String[]>> iter = httpRequest.getParameterMap().entrySet().iterator();
		  StringBuilder parurl = new StringBuilder();
		  Page page = null;
		  String path = "",name = "",eid = "",lczsapprove="",curlocale="";
		  while (iter.hasNext()) {
		   Map.Entry<String, String[]> entry = iter.next();
		   // Unlike the login redirect, this query uses literal ? and & because it becomes a
		   // template value, which renderError HTML-escapes.
		   if ("".equals(parurl.toString())) {
			    parurl.append("?" + entry.getKey());
			   } else {
			    parurl.append("&" + entry.getKey());
			   }
		   String[] values = entry.getValue();
		   for (int i = 0; i < values.length; i++) {
		    parurl.append("=" + values[i]);
		   }
		   // Only the first value of each of these parameters is kept; an absent parameter keeps
		   // the empty-string default.
		   if("path".equals(entry.getKey()))
		   {
			   path = entry.getValue()[0];
		   }
		   if("name".equals(entry.getKey()))
		   {
			   name = entry.getValue()[0];
		   }
		   if("eid".equals(entry.getKey()))
		   {
			   eid = entry.getValue()[0];
		   }
		   if("lczsapprove".equals(entry.getKey()))
		   {
			   lczsapprove = entry.getValue()[0];
		   }
		   if("locale".equals(entry.getKey()))
		   {
			   curlocale = entry.getValue()[0];
		   }
		  }
		String storeEid = StoreEidGetter.getStoreEid();
		// The lczsapprove parameter must equal the toMD5 hash of path+name for the page to be
		// loaded through getPage4lczs; an empty or different value loads it the ordinary way.
		String curapprove = lczsConstant.toMD5(path+name);
		if("".equals(lczsapprove)||!curapprove.equals(lczsapprove))
		{
			page = ObjectFactory.getPage(storeEid,path,name);
		}else{
			page = ObjectFactory.getPage4lczs(storeEid,path,name);
		}
		//获取多语言列表
		CMStorage storage = FactoryFactory.getCMStorage();
		Map languageMap = storage.getLanguage(eid,httpRequest);
		// The root panel's locale property is a JSON array whose objects' keys name languages; l1,
		// l2 and l3 map to en_US, zh_CN and zh_TW, and any other key is looked up as is.
		String locale = (String)page.getRootPanel().getProperties().get("locale");
		JSONArray ja = JSON.parseArray(locale);
		Map localeMap = new HashMap();
		if (ja != null) 
		{
			for (int i = 0; i < ja.size(); i++) 
			{
				JSONObject localeItem = ja.getJSONObject(i);
				for (String key4locale : localeItem.keySet()) 
				{
					if ("l1".equals(key4locale))
					{
						localeMap.put("en_US", languageMap.get("en_US"));
					}
					else if ("l2".equals(key4locale))
					{
						localeMap.put("zh_CN", languageMap.get("zh_CN"));
					}
					else if ("l3".equals(key4locale)) 
					{
						localeMap.put("zh_TW", languageMap.get("zh_TW"));
					}else{
						localeMap.put(key4locale, languageMap.get(key4locale));
					}
				}
			}
		}else{
			// When the property parses to no array, the three default languages are offered.
			localeMap.put("en_US", languageMap.get("en_US"));
			localeMap.put("zh_CN", languageMap.get("zh_CN"));
			localeMap.put("zh_TW", languageMap.get("zh_TW"));
		}
		String redirect = ExceptionReturnFilter.ROOT_NAME + redurl + parurl;
		Map<String, CharSequence> replaceMap = new HashMap<String, CharSequence>();
		replaceMap.put("redirect", redirect);
		// The locale map goes in as JSON, which renderError leaves unescaped; curlocale is the
		// locale parameter as received.
		replaceMap.put("locale", JSON.toJSONString(localeMap));
		replaceMap.put("curlocale", curlocale);
		renderError("languagechange", replaceMap, httpResponse);
	}

	private String addParams(Map<String, String[]> paramMap) {
		Iterator<String> iterator = paramMap.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while(iterator.hasNext()){
			String key = iterator.next();
			if(key.equals("redirectPath")
					||key.equals("eid")
					||key.equals("systemtype")){
				continue;
			}
			String[] values = paramMap.get(key);
			if(sb.length()>0){
				sb.append("&");
			}
			sb.append(key+"="+values[0]);
		}
		return sb.toString();
	}

	/**
	 * 填充到错误页面，如登录错误页面，或跳转到绑定页面
	 * @param template 模版名称
	 * @param replaceMap 填充时的参数，参数是键值对
	 * @param httpResponse 从入参获得
	 * @throws IOException
	 */
	private void renderError(String template, Map<String, CharSequence> replaceMap, HttpServletResponse httpResponse) throws IOException {
			// The resource name is exception_<template>.tpl, e.g. exception_common.tpl for the
			// common page.
			String type = "tpl";
			
			InputStream in = null;
			CharSequence html = null;
			try {
				in = LoginAction.class
						.getResourceAsStream(new StringBuilder("exception_").append(template)
								.append(".").append(type).toString());
				// 模版文件与LoginAction在同一包下
				
				html = FileUtils.getContent(in);
				
				// Every value except locale is HTML-escaped before substitution; locale stays raw
				// because it carries the JSON map for the language-choice page.
				Map<String, CharSequence> values = new HashMap<String, CharSequence>();
				for (Map.Entry<String, CharSequence> entry : replaceMap.entrySet()) {
					if ("locale".equals(entry.getKey())) {
						values.put(entry.getKey(), entry.getValue());
					} else {
						values.put(entry.getKey(), escapeHtml(entry.getValue()));
					}
				}
				html = StringUtils.replacePlaceHolder(html, values, 1).toString();
			} finally {
				// The template stream is closed whether or not reading or substitution failed, and
				// a failure to close is ignored.
				if (in != null){
					try {
						in.close();
					} catch (IOException e) {
						
					}
				}
			}
			
			// Nothing is written when the template gave no content.
			if (html != null) {
				httpResponse.setContentType("text/html;charset=utf-8");
				OutputStreamWriter writer = null;
				// The writer encodes the page as UTF-8 to match the declared charset; closing it
				// also closes the response's output stream.
				try {
					writer = new OutputStreamWriter(
							httpResponse.getOutputStream(), "utf-8");
					writer.write(html.toString());
					writer.flush();
				} catch (UnsupportedEncodingException unlikely) {
					LoggerFactory.getLogger().error(unlikely.getMessage(), unlikely);
				} finally {
					try {
						if(writer != null)
							writer.close();
					} catch (IOException ignored) {
					}
				}
			}
	}
	/**
	 * Replaces &, <, >, double quote and single quote with entities and copies every other
	 * character; e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Null is returned as null.
	 */
	private static CharSequence escapeHtml(CharSequence value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}
	/**
	 * Writes the exception's JSON as a UTF-8 text/json body and closes the stream, so nothing more
	 * can be written to this response.
	 */
	private void writeMBosException(ServletResponse response, MBosException e) throws IOException {
		String json = e.toJson();
		response.setContentType("text/json;charset=utf-8") ;
		OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
		writer.write(json);
		writer.flush();
		writer.close();
	}
	/**
	 * Wraps any throwable as Other_Unknow so the client gets the same JSON shape as for an
	 * MBosException.
	 */
	private void writeUnknowException(ServletResponse response, Throwable t) throws IOException {
		MBosException e = new MBosException(ErrorCode.Other_Unknow,t);
		String json = e.toJson();
		response.setContentType("text/json;charset=utf-8") ;
		OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
		writer.write(json);
		writer.flush();
		writer.close();
	}

}
