/*
 * Resolves an API method name to an invokable APIMethod on the API version a client asks for,
 * caching each result by version and name.
 */
package com.dornemex.mbos.apiserver;

import com.dornemex.mbos.api.ServiceApi;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.util.StringUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class APIMethodLookup {
	/**
	 * Keys are the version, a slash and the method name, so version 2 and method save give 2/save;
	 * concurrent misses may both reflect and store equal entries.
	 */
	private static Map<String,APIMethod> cache = new ConcurrentHashMap<String,APIMethod>();

	public static APIMethod lookup(String apiMethod, String clientApi) throws ClassNotFoundException{
		
		// 获取当前最新版本API
		ServiceApi api = APIServerFactory.getCurrentAPI();
		
		// 获取客户端请求版本API
		if(!StringUtils.isEmpty(clientApi)){
			// A non-empty client API string replaces the current API with the one for its derived
			// version.
			String version = APIServerFactory.getLittleVersion(clientApi);
			System.out.println("APIMethodLookup_clienApi:::"+clientApi+" version:"+version);
			api = APIServerFactory.getAPI(version);
		}
		
		APIMethod invoker = cache.get(api.getVersion() + "/" + apiMethod);
		if(invoker != null) return invoker;
		
		Class clz = api.getClass();
		Class[] params = new Class[]{Map.class};
		Method method = null;
		try {
			// Only public methods, inherited ones included, that take exactly one Map parameter
			// match.
			method = clz.getMethod(apiMethod, params );
			invoker = new APIMethod(api,method);
			cache.put(api.getVersion() + "/" + apiMethod, invoker);	
			return invoker ;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		// A missing or inaccessible method ends as an ActionMethodNotFound error naming the
		// method.
		if(method == null){
			throw new MBosException(ErrorCode.ActionMethodNotFound, apiMethod);
		}
		return null;
	}
	
	
	
}
