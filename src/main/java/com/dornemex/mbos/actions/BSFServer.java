/*
 * Makes the same workflow service call as the servlet action, but reads its three inputs from a
 * map and returns the result instead of writing a response. The context comes from
 * SessionManager.currentSessionInfo() rather than from a request, and the parameter string is
 * passed on without URL decoding. A null reply becomes a JSONObject with success true.
 */
package com.dornemex.mbos.actions;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.bos.bsf.IWFService;
import com.dornemex.bos.bsf.service.WFServiceFactory;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class BSFServer {
	private Logger logger = Logger.getLogger(BSFServer.class);

	/**
	 * Creates a fresh instance on every call, so no instance is shared between callers through
	 * this factory.
	 */
	public static BSFServer getInstance(Context ctx) {
		BSFServer instance = new BSFServer();
		return instance;
	}
	
	public Object invoke(Map map) {
		String serviceName = (String)map.get("serviceName");
		String serviceMethodName = (String)map.get("serviceMethodName");
		String parameters = (String)map.get("parameters");
		SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");
		
		
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		
		Context ctx = sessionInfo.getContext();
		try {

			long t1 = System.currentTimeMillis();
			logger.info("start invoke "+serviceMethodName+" at :" + format.format(new Date()) + "");
			IWFService wfs = WFServiceFactory.getLocalInstance(ctx);
			String res = wfs.wfinvoke(serviceName,serviceMethodName,parameters);
			if(res!=null){
				// The return type is Object, so callers receive either the service's raw String or
				// a JSONObject and must handle both.
				return res;
			}else{
				JSONObject m = new JSONObject();
				m.put("success", true);
				return m;
			}
			
			 
		}catch(Throwable e1){
			if (e1 instanceof InvocationTargetException)
				e1 = ((InvocationTargetException)e1).getTargetException();
			this.logger.error(e1.getMessage(), e1);
			ExceptionUtils eh = new ExceptionUtils(logger);
			throw eh.wrapMbosException(e1, ctx);
		}
	}
}
