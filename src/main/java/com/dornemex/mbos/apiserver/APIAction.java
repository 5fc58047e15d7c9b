/*
 * Serves versioned API calls over HTTP: it reports which API version a client should use and
 * dispatches a named API method with the request parameters. invoke first records user activity.
 * It then resolves the method through APIMethodLookup for the client's requested version, calls it
 * with the request parameters as a map and writes the returned JSON. Activity-tracking failures
 * inside the monitor calls are logged and never stop the call, while method failures are
 * unwrapped, logged and rethrown.
 */
package com.dornemex.mbos.apiserver;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.usermonitor.IUserMonitor;
import com.dornemex.eas.base.usermonitor.UMRegistryInfo;
import com.dornemex.eas.base.usermonitor.UserMonitorFactory;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.ActionUtil;
import com.dornemex.mbos.util.JsonBuilder;
import com.dornemex.mbos.util.RequestUtils;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class APIAction {
	private Logger logger = Logger.getLogger(APIAction.class);
	
	// 当前请求API
	public static String clientApi;
	
	public void getVersion(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// With no $clientApi the current version is reported; otherwise the version is derived
		// from the client's API string.
		String version = APIServerFactory.getCurrentVersion();
		String requestApi = request.getParameter("$clientApi");
		clientApi = requestApi;
		if(!StringUtils.isEmpty(requestApi)){
			version = APIServerFactory.getLittleVersion(requestApi);
		}
		String json = JsonBuilder.buildSuccessResult(version);

		ActionUtil.writeResponseJson(response, json);
	}

	public void invoke(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ClassNotFoundException {
		
		// This runs before the lookup, so activity is recorded even for calls whose method is not
		// found.
		updateUserMonitor(request);

		String apiMethod = request.getParameter("$apiMethod");//取出前端请求参数中的 $apiMethod字符串信息，实际为服务名 
		clientApi = request.getParameter("$clientApi");//取出前端请求参数中的 $clientApi字符串信息
		
		//根据一个api的名字，像一个方法的名称一样，从api类的实例上找回这个方法method和其实际的实例化的对象instance
		APIMethod method = APIMethodLookup.lookup(apiMethod, request.getParameter("$clientApi"));
		
		try {
			Map params = RequestUtils.getParamMap(request);//将前端请求参数转换为Map类型的对象
			
			//以请求参数调用api方法
			String json = method.invoke(params);
			// A null return writes an empty body instead of failing.
			json = json == null ? "" : json;
			ActionUtil.writeResponseJson(response, json);
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}
			
		     logger.error("error invoke apiMethod: "+apiMethod, e);
		     e.printStackTrace();
		     
			// Runtime and IO exceptions keep their type, and any other throwable is wrapped as an
			// unknown-error MBosException naming the method.
			if(e instanceof RuntimeException){
				throw (RuntimeException)e;
			}
			if(e instanceof IOException){
				throw (IOException)e;
			}
			
			throw new MBosException(ErrorCode.Other_Unknow,"error invoke apiMethod: "+apiMethod,e);
		
		}
	}

	// 更新用户最后操作时间
	private void updateUserMonitor(HttpServletRequest request) {
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);				
		Context ctx = sessionInfo.getContext();
		
		// Only the monitor calls are guarded; a failure there is logged and the API call still
		// proceeds.
		try {
			IUserMonitor iUserMonitor = UserMonitorFactory.getLocalInstance(ctx);
			iUserMonitor.updateLastOperateTime(ctx.getContextID());
			// 更新用户当前打开窗口
			updetaOpenWindows(request,ctx.getContextID());
		} catch (Throwable e) {
			logger.error("error updateUserMonitor: ", e);
		}
	}
	
	//更新当前用户打开窗口
	private void updetaOpenWindows(HttpServletRequest request, String contextID) {
		String pagePath = request.getParameter("pagePath");
		
		// Nothing is updated unless both the page path and the context id are non-empty.
		if(!StringUtils.isEmpty(pagePath)
				&& !StringUtils.isEmpty(contextID)){
			UMRegistryInfo user = null;
			try {
				// If this read fails, user stays null and the update below is skipped.
				user = (UMRegistryInfo)UserMonitorFactory.getRemoteInstance().getValue(contextID);
			} catch (EASBizException e) {
				e.printStackTrace();
			}
			if(user != null){
				user.setOpenWindowTitle(pagePath);
				try {
					UserMonitorFactory.getRemoteInstance().update(user);
				} catch (EASBizException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
