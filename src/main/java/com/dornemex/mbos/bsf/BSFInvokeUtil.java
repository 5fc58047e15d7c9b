/*
 * Runs a named workflow service method for the caller's session and returns the result as a JSON
 * string. The Object-array overloads pack the arguments into an ordered JSON object and pass it to
 * the string overloads. The overloads without request and response take both from
 * DispatcherContext. The core overload sets the response content type and gets the session's
 * Context. It then calls wfinvoke on a local IWFService, replaces a null result with a success
 * object, logs the timing, and turns any failure into an MBOS exception.
 */
package com.dornemex.mbos.bsf;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.mbos.dispatcher.DispatcherContext;
import com.dornemex.bos.bsf.IWFService;
import com.dornemex.bos.bsf.service.WFServiceFactory;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.utils.MBOSVersion;

import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 自定义bsf工作流调用工具类
 */
public class BSFInvokeUtil {
    
    private static Logger logger = Logger.getLogger(BSFInvokeUtil.class);
    
    /**
     * mbos-bsf调用服务
     * @param serviceName 服务名
     * @param serviceMethodName 方法名
     * @param param 参数
     * @return
     */
    public static String invoke(String serviceName, String serviceMethodName, Object[] param) {
        // Uses the request and response that DispatcherContext holds for the current call.
        return invoke(serviceName, serviceMethodName, param, DispatcherContext.getHttpServletRequest(),
                DispatcherContext.getHttpServletResponse());
    }
    
    public static String invoke(String serviceName, String serviceMethodName, Object[] param, HttpServletRequest request, HttpServletResponse response) {
	    // The LinkedHashMap keeps argument order, so param {"a", 5} becomes
	    // {"param0":"a","param1":5}. A null or empty array gives "{}".
	    LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
	    if (param != null && param.length > 0) {
            for (int i = 0; i < param.length; i++) {
            	p.put("param" + i, param[i]);
	        }
	    }
        String parameters = new JSONObject(p).toJSONString();
        return invoke(serviceName, serviceMethodName, parameters, request, response);
    }
    
    /**
     * mbos-bsf调用服务
     * @param serviceName 服务名
     * @param serviceMethodName 方法名
     * @param parameters 参数
     * @return
     */
    public static String invoke(String serviceName, String serviceMethodName, String parameters) {
        return invoke(serviceName, serviceMethodName, parameters, DispatcherContext.getHttpServletRequest(),
                DispatcherContext.getHttpServletResponse());
    }

    public static String invoke(String serviceName, String serviceMethodName, String parameters, HttpServletRequest request, HttpServletResponse response) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // prints day-of-month:hour:minute:second--millis, for example "05:14:03:07--042".
        SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");
        // The content type is set before the session lookup and the call, so it applies even when
        // they fail.
        response.setContentType("text/html;charset=utf-8");
        // 校验Session
        SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
        // 准备上下文参数
        Context ctx = sessionInfo.getContext();
        
        try {
            long t1 = System.currentTimeMillis();
            logger.info("start invoke " + serviceMethodName + " at :" + format.format(new Date()));
            IWFService wfs = WFServiceFactory.getLocalInstance(ctx);
            String res = null;
            // In cloud mode the parameters are first URL-decoded as UTF-8, so "%7B%7D" becomes
            // "{}" and '+' becomes a space. Otherwise they are passed unchanged.
            if(MBOSVersion.ISCLOUD) {
            	res = wfs.wfinvoke(serviceName, serviceMethodName,URLDecoder.decode(parameters, "utf-8"));
            }else {
            	res = wfs.wfinvoke(serviceName, serviceMethodName, parameters);
            }
            //如果wf返回null，则返回success:true
            if(res == null) {
        		// The map is serialized with the session Context, so a null result still returns a
        		// JSON object with success set to true.
        		Map m = new HashMap();
        		m.put("success", true);
        		res = JSONUtils.convertObjectToJson(ctx, m);
            }
            
            // The elapsed time covers the service lookup, the invocation and the null
            // substitution.
            long t2 = System.currentTimeMillis();
            logger.info(serviceName+"："+serviceMethodName+" cost  "+(t2-t1)+"ms.");
            logger.info("end invoke  " + serviceMethodName + "  at :" + format.format(new Date()));
            return res;
        } catch(Throwable e) {
			// Reflective calls wrap the real failure, so it is unwrapped to make the wrapped
			// exception report the actual cause.
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException)e).getTargetException();
			}
			// Catching Throwable means errors are wrapped too. The exception built by
			// wrapMbosException is always thrown, so this path never returns a value.
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}
    }

}
