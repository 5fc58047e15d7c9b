/*
 * Sends a request path to a server-side class chosen through EASInvokeConstant.classMap and calls
 * a method on it by reflection. The current session's Context is used to get the class's instance
 * through the WFAPI factory method. The method named in the path is then called with the parameter
 * map. For the API class, ordinary parameter values are URL-encoded first. Errors from reflection
 * are unwrapped and rethrown as MBosException.
 */
package com.dornemex.mbos.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.bos.bsf.WFAPI;
import com.dornemex.bos.bsf.service.WFServiceFactory;
import com.dornemex.mbos.dispatcher.DispatcherContext;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EASInvoker
  extends RemoteInvoker
{
  /**
   * Logs under the RemoteInvoker category rather than this class's name.
   */
  private static final Logger logger = Logger.getLogger(RemoteInvoker.class);
  
  public EASInvoker(String url)
  {
    super(url);
  }
  
  /**
   * toJsonString serializes only fastjson JSONObject or JSONArray results; any other result is
   * returned as is. If no method matches, the result stays an empty string.
   */
  public Object _invoke(String path, Map<String, String> params, boolean toJsonString) {
    Object result = "";
    try {
      SessionInfo sessionInfo = SessionManager.currentSessionInfo();
      Context ctx = sessionInfo.getContext();
      WFServiceFactory.getLocalInstance(ctx);
      // A path such as "/x/api/call" splits to "", "x", "api" and "call", so index 2 is the class
      // key and index 3 the method name. A shorter path or an unknown key fails below and is
      // reported as Other_Unknow.
      String[] paths = path.split("\\/");
      
      String classId = paths[2];
      String className = (String)EASInvokeConstant.classMap.get(classId);
      if (EASInvokeConstant.API.equals(className)) {
        // URL-encode every non-empty parameter except the reserved API keys
        for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();) { String key = (String)iterator.next();
          
          if ((!"$apiMethod".equals(key)) && (!"$clientApi".equals(key)) && (!"parameters".equals(key)) && (!StringUtils.isEmpty((String)params.get(key))))
          {

            // Only the values of existing keys are replaced, so the key set being iterated gains
            // or loses no entries.
            params.put(key, URLEncoder.encode((String)params.get(key), "utf-8"));
          }
        }
      }
      Class instaceClass = Class.forName(className);
      Method instanceMethod = WFAPI.getFacadeInstanceMethod(instaceClass);
      // Gets the object to call through the factory method WFAPI returns for this class, with the
      // session Context as its only argument.
      Object instaceFactory = instanceMethod.invoke(instaceClass, new Object[] { ctx });
      
      Method[] instaceMethods = instaceClass.getMethods();
      Method[] allMethods = instaceMethods;int j = instaceMethods.length; for (int i = 0; i < j; i++) { Method fMethod = allMethods[i];
        
        // Each public method with this name is invoked in turn with params as its one argument,
        // and result keeps the last return value.
        if (fMethod.getName().equals(paths[3])) {
          result = fMethod.invoke(instaceFactory, new Object[] { params });
        }
      }
      
      if (toJsonString)
      {
        if (((result instanceof JSONObject)) || ((result instanceof JSONArray))) return JSON.toJSONString(result);
        return result;
      }
    }
    catch (MBosException e) {
      throw e;
    } catch (Throwable e) {
      Throwable t = e;
      
      // Reflection wraps whatever the target method throws in InvocationTargetException.
      // Unwrapping lets an MBosException from the server class keep its own error code.
      if ((t instanceof InvocationTargetException)) {
        t = ((InvocationTargetException)t).getTargetException();
      }
      logger.error(" EASInvoker_invoke", t);
      System.out.println(t);
      if (t instanceof MBosException) throw (MBosException)t;
      // Any other failure, such as a missing path segment or class, becomes Other_Unknow with the
      // cause attached.
      throw new MBosException(ErrorCode.Other_Unknow, t);
    }
    return result;
  }
  
  private HttpServletResponse getResponse() {
    return DispatcherContext.getHttpServletResponse();
  }
  
  private HttpServletRequest getRequest() {
    return DispatcherContext.getHttpServletRequest();
  }
}
