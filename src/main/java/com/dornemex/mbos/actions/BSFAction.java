/*
 * Handles an HTTP request by passing its service name, method name and URL-decoded parameter
 * string to the workflow service obtained for the session's context. The service's reply is
 * written to the response, and a null reply is replaced by JSON holding success true. Failures are
 * logged and rethrown wrapped with the context.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.Context;
import com.dornemex.bos.bsf.IWFService;
import com.dornemex.bos.bsf.service.WFServiceFactory;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class BSFAction {
	private Logger logger = Logger.getLogger(BSFAction.class);
	
	public void invoke(HttpServletRequest request,HttpServletResponse response){
		String serviceName = request.getParameter("serviceName");
		String serviceMethodName = request.getParameter("serviceMethodName");
		String parameters = request.getParameter("parameters");
		// Prints day of month, hour, minute, second and milliseconds, such as 05:14:03:27--042,
		// and is used only in the start and end log lines.
		SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");
		
		response.setContentType("text/html;charset=utf-8");
		
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		
		Context ctx = sessionInfo.getContext();
		try {

			long t1 = System.currentTimeMillis();
			logger.info("start invoke "+serviceMethodName+" at :" + format.format(new Date()) + "");
			IWFService wfs = WFServiceFactory.getLocalInstance(ctx);
			// The parameter string arrives URL-encoded and is decoded as UTF-8 before the workflow
			// service receives it.
			String res = wfs.wfinvoke(serviceName,serviceMethodName,URLDecoder.decode(parameters,"utf-8"));
			if(res!=null){
				response.getWriter().write(res);
			}else{
				Map m = new HashMap();
				m.put("success", true);
				response.getWriter().write(JSONUtils.convertObjectToJson(ctx, m).toString());
			}
			response.getWriter().flush();
			response.getWriter().close();
			
			long t2 = System.currentTimeMillis();
			
			logger.info(serviceName + "："+serviceMethodName +" cost  "+ (t2 - t1)+ "ms.");
			logger.info("end invoke  "+serviceMethodName+"  at :" + format.format(new Date()) + "");
			 
		}catch(Throwable e1){
			// Unwraps InvocationTargetException so that the log entry and the wrapped exception
			// both carry the underlying cause rather than the reflection wrapper.
			if (e1 instanceof InvocationTargetException)
				e1 = ((InvocationTargetException)e1).getTargetException();
			this.logger.error(e1.getMessage(), e1);
			ExceptionUtils eh = new ExceptionUtils(logger);
			// invoke declares no checked exceptions, so whatever wrapMbosException returns must be
			// unchecked for this throw to compile.
			throw eh.wrapMbosException(e1, ctx);
		}
	}
}
