/*
 * Map-based counterpart of APIAction: it reports the API version for a client and dispatches a
 * named API method, returning the JSON string to the caller instead of writing a response. The
 * $apiMethod and $clientApi entries select the method and version through APIMethodLookup. The
 * whole map, those entries included, is passed to the method.
 */
package com.dornemex.mbos.apiserver;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.usermonitor.IUserMonitor;
import com.dornemex.eas.base.usermonitor.UserMonitorFactory;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.JsonBuilder;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class APIServer {
	
	private Logger logger = Logger.getLogger(APIServer.class);
	
	// 当前请求API
	public static String clientApi;
	
	/**
	 * The context argument is not used; each call returns a new instance.
	 */
	public static APIServer getInstance(Context ctx) {
		APIServer instance = new APIServer();
		return instance;
	}
	
	public Object getVersion(Map map) throws IOException {

		String version = APIServerFactory.getCurrentVersion();
		String requestApi = (String) map.get("$clientApi");
		clientApi = requestApi;
		if(!StringUtils.isEmpty(requestApi)){
			// A non-empty $clientApi overrides the current version with the one derived from it.
			version = APIServerFactory.getLittleVersion(requestApi);
		}
		System.out.println("clientApi:::"+requestApi+"version::"+version);
		String json = JsonBuilder.buildSuccessResult(version);

		return json;
	}

	public Object invoke(Map map)
			throws IOException, ClassNotFoundException {
		
		String apiMethod = (String) map.get("$apiMethod");//取出前端请求参数中的 $apiMethod字符串信息，实际为服务名 
		clientApi = (String) map.get("$clientApi");//取出前端请求参数中的 $clientApi字符串信息
		
		//根据一个api的名字，像一个方法的名称一样，从api类的实例上找回这个方法method和其实际的实例化的对象instance
		APIMethod method = APIMethodLookup.lookup(apiMethod, (String) map.get("$clientApi"));
		
		//以请求参数调用api方法
		try {
			// A null result is returned as null here, not turned into an empty string.
			String json = method.invoke(map);
			return json;
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}
			
		     logger.error("error invoke apiMethod: "+apiMethod, e);
		     e.printStackTrace();
		     
			// Runtime and IO exceptions are rethrown unchanged, and any other throwable becomes an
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
		
		// The session comes from a servlet request, and monitor failures are logged and swallowed.
		try {
			IUserMonitor iUserMonitor = UserMonitorFactory.getLocalInstance(ctx);
			iUserMonitor.updateLastOperateTime(ctx.getContextID());
		} catch (Throwable e) {
			logger.error("error updateUserMonitor: ", e);
		}
	}
}
