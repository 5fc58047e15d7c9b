/*
 * Runs business operations by reflection, with optional scripts around them. invokeEditBiz and
 * invokeEditBizWithScript build an edit handler object, using a default from getDefaultHandler
 * when no handler is named, and call the method that matches by name and argument count.
 * invokeEasService calls a method of the MBOS service class and appends the before script's map as
 * one extra argument. On both paths the before script runs first, a returned "exception" entry
 * aborts the call, the target runs through invoke under an EJB transaction proxy, and an after
 * script may replace the result. Each instance holds only the Context it was created with.
 */
package com.dornemex.mbos.service;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.function.WfEventListenerStateManager;
import com.dornemex.bos.transaction.EJBTransactionProxy;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.framework.CoreBillBaseInfo;
import com.dornemex.eas.framework.CoreBillEntryBaseInfo;
import com.dornemex.eas.framework.DataBaseInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.script.ScriptEngine;
import com.dornemex.util.StringUtils;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;

import org.apache.log4j.Logger;

/**
 * 封装业务框架调用
 */
public class BizFrameWorkService {
	private Logger logger = Logger.getLogger(BizFrameWorkService.class);

	/**
	 * 默认非动态表单的单据编辑处理器
	 */
	public static String DEFAULT_BIZ_EDIT_HANDLER = "com.dornemex.mbos.biz.handler.MbosCoreBillEditHandler";
	/**
	 * 默认非动态表单的单据列表处理器
	 */
	public static String DEFAULT_BIZ_LIST_HANDLER = "com.dornemex.mbos.biz.handler.MbosCoreBillListHandler";
	/**
	 * 默认非动态表单的基础资料编辑处理器
	 */
	public static String DEFAULT_BASEDATA_EDIT_HANDLER = "com.dornemex.mbos.biz.handler.MbosDataBaseEditHandler";
	/**
	 * 默认非动态表单的基础资料列表处理器
	 */
	public static String DEFAULT_BASEDATA_LIST_HANDLER = "com.dornemex.mbos.biz.handler.MbosDataBaseListHandler";

	/**
	 * 默认动态表单列表处理器
	 */
	public static String DEFAULT_DWP_LIST_HANDLER = "com.dornemex.mbos.biz.handler.MbosDwpListHandler";
	/**
	 * 默认动态表单编辑处理器
	 */
	public static String DEFAULT_DWP_EDIT_HANDLER = "com.dornemex.mbos.biz.handler.MbosDwpEditHandler";

	/**
	 * 默认 MBOS服务接口
	 */
	public static String MBOS_SERVICE = "com.dornemex.mbos.service.EasServerInstance";
	/**
	 * The constructor is private, so instances come only from the two static factories, and each
	 * factory call returns a new object bound to the given context.
	 */
	private BizFrameWorkService() {
	}
	/**
	 * Context shared by scripts, handler constructors, metadata loading and SQL; it is set once by
	 * a factory.
	 */
	private Context ctx;
	
	public static BizFrameWorkService getLocalInstance(Context ctx) {
		BizFrameWorkService instance = new BizFrameWorkService();
		instance.ctx = ctx;
		return instance;
	}
	
	public static BizFrameWorkService getInstance(Context ctx) {
		BizFrameWorkService instance = new BizFrameWorkService();
		instance.ctx = ctx;
		return instance;
	}
	

	
	/**
	 * Shortcut with a before script only; the null after script is skipped by the emptiness check.
	 */
	public Object invokeEditBiz(String bostype,String handlerName,String methodName,String script,Object[] params) throws Exception{
		return invokeEditBizWithScript(bostype,handlerName,methodName,script,null,params);
	}
	
	public Object invokeEditBizWithScript(String bostype,String handlerName,String methodName,String beforeScript,String afterScript,Object[] params) throws Exception{
		Map result = null;
		if (!StringUtils.isEmpty(beforeScript)){
			//前置脚本
			Object value =  ScriptEngine.execute(ctx, beforeScript, params);
			// Only a Map result counts; any other value returned by the before script is ignored
			// and the handler is still invoked.
			if (value instanceof Map) result = (Map)value;
		}
		// A before script vetoes the call by returning a map with a non-null "exception" entry,
		// which must be a String because it is cast to build the message.
		if (result != null && result.get("exception") != null){
			throw new BOSException((String)result.get("exception"));
		}
		
		Object ret =  _invokeEditBiz(bostype,handlerName,methodName,params);
		
		if (!StringUtils.isEmpty(afterScript)){
			//后置脚本
			Object ret2 =  ScriptEngine.execute(ctx, afterScript, new Object[]{ret});
			// A non-null after-script result replaces the handler result; null keeps the handler's
			// own value.
			if (ret2 != null) return ret2;
		}
		return ret;
	}

	
	
	private Object _invokeEditBiz(String bostype,String handlerName,String methodName,Object[] params) throws Exception{
		// A null handler name falls back to the default for the entity's type, always in its edit
		// form.
		if (handlerName==null){handlerName = getDefaultHandler(ctx,bostype,"EDIT");}
		Class handlerClass = Class.forName(handlerName);
		// The handler class needs a public (Context, String) constructor, which receives this
		// context and the bostype.
		Object instance = handlerClass.getConstructor(Context.class,String.class).newInstance(ctx,bostype);
		Method[] instaceMethods = handlerClass.getMethods();
		
		
		// Workflow event listeners are enabled before the method search, even when no method ends
		// up matching.
		WfEventListenerStateManager.getInstance().enableEventListener();
		for(Method fMethod : instaceMethods){
			if(fMethod.getName().equals(methodName)){
				Class[] parameterTypes = fMethod.getParameterTypes();
				// Matching uses only the name and argument count, so the first such public method
				// found is called with no type check; params must be non-null.
				if (parameterTypes.length == params.length){
					return invoke(instance,fMethod,params,null);
				}
			}
		}
		
		// When no method has that name and arity, the caller gets null rather than an exception.
		return null;
	}
	
	/**
	 * 调用MBOS服务
	 * @param methodName 方法名
	 * @param beforeScript 前置调用
	 * @param afterScript 后置调用
	 * @param params 方法参数列表
	 * @return 运行结果
	 */
	public Object invokeEasService(String methodName,String beforeScript,String afterScript,Object[] params) throws Throwable{
		Map result = null;
		if (!StringUtils.isEmpty(beforeScript)){
			//前置脚本
			Object value =  ScriptEngine.execute(ctx, beforeScript, params);
			
			// For executeQueryWithScript the before script may return a plain String, which is
			// wrapped into a map under _DEFAULTFILTER_ so it reaches the service method.
			if("executeQueryWithScript".equals(methodName) && value instanceof String){
				result = new HashMap();
				result.put("_DEFAULTFILTER_", value);
			}
			else if (value instanceof Map){
			    result = (Map)value;
				
			}
			
		}
		if (result != null && result.get("exception") != null){
			throw new BOSException((String)result.get("exception"));
		}
		
		// The map is appended even when no script ran, so service methods take one more parameter
		// than the caller passes; two params become a three-element array with the map at index 2.
		if (result == null) result = new HashMap();
		//将前置脚本的map结果作为最后一个参数传给服务方法
		Object[] paramsNew = new Object[params.length+1];
		for(int i=0;i<params.length;i++){
			paramsNew[i] = params[i];
		}
		paramsNew[params.length] = result;
		params = paramsNew;
		
		//调用eas服务
		Object ret =  _invokeEasService(methodName,params);
		
		// Unlike the edit path, the after script's result replaces the service result even when it
		// is null.
		if (!StringUtils.isEmpty(afterScript)){
			//后置脚本
			ret =  ScriptEngine.execute(ctx, afterScript, new Object[]{ret});
		}
		return ret;
	}

	
	
	/**
	 * 实际调用MBOS服务实现类的方法。
	 * @param methodName 方法名
	 * @param params 方法参数列表
	 * @return 运行结果。
	 */
	public Object _invokeEasService(String methodName,Object[] params) throws Throwable{
		// Methods are looked up on the class named by MBOS_SERVICE, so that name has to refer to
		// the class of this instance.
		EasServerInstance instance = EasServerInstance.getInstance(ctx);
		Class handlerClass = Class.forName(MBOS_SERVICE);
		Method[] instaceMethods = handlerClass.getMethods();
		for(Method fMethod:instaceMethods){
			if(fMethod.getName().equals(methodName)){
				Class[] parameterTypes = fMethod.getParameterTypes();
				if (parameterTypes.length == params.length){
					try{return invoke(instance,fMethod,params,null);}
					catch(Throwable e){
						// An IllegalArgumentException moves on to the next method with the same
						// name and arity; any other failure propagates.
						if (e instanceof IllegalArgumentException){
							//参数类型不匹配，继续尝试下一个同名方法
						}else{
							throw e;
						}
						
					}
				}
			}
		}
		
		// Null when nothing matched or every candidate rejected its arguments.
		return null;
	}
	
	/**
	 * Runs the method on target through the EJB transaction proxy; a null tx means "require",
	 * which both calls in this class rely on by passing null.
	 */
	private Object invoke(Object target, Method method, Object[] params,String tx) throws Exception
	{
		if (tx == null) tx="require";
		EJBTransactionProxy txInvoker = EJBFactory.getEJBTransactionProxy(target);
		try
		{
			int transactionLevel = -1;
			// Names match case-insensitively: "require" gives level 0, "requireNew" 3, "support"
			// 1, and any other string 4.
			if ("require".equalsIgnoreCase(tx)) {
				transactionLevel = 0;
			} else if ("requireNew".equalsIgnoreCase(tx)) {
				transactionLevel = 3;
			} else if ("support".equalsIgnoreCase(tx)) {
				transactionLevel = 1;
			} else {
				transactionLevel = 4;
			}

			return txInvoker.invoke(method, params, transactionLevel);
		}
		catch (Exception e1)
		{
			// Checked and runtime exceptions pass through unchanged, so only other throwables
			// reach the unwrapping below.
			throw e1;
		}
		catch (Throwable e)
		{
			// Peels off the cause, then an EJBException's caused-by exception, then an
			// UndeclaredThrowableException's wrapped throwable, to reach the real failure.
			Throwable t = e.getCause();
			if ((t != null) && ((t instanceof EJBException)))
			{
				t = ((EJBException)t).getCausedByException();
				if ((t instanceof UndeclaredThrowableException)) {
					t = ((UndeclaredThrowableException)t).
						getUndeclaredThrowable();
				}	
			}
			// With no cause left, the caught throwable itself is wrapped as a script execution
			// error.
			if (t == null){
				throw new MBosException(ErrorCode.Script_ExecuteException,e.getMessage(),e);
			}
			// An MBosException found underneath is rethrown as is, keeping its own error code;
			// anything else is wrapped.
			if (t instanceof MBosException){
				throw (MBosException)t;
			}
			else {
				throw new MBosException(ErrorCode.Script_ExecuteException,t.getMessage(),t);
			}
			
	  }
	}
	/**
	 * Tries the cases in a fixed order: a dynamic form row wins over the value class, then bill or
	 * core types, then base data. uiType "EDIT" (case-sensitive) picks the edit handler and any
	 * other value picks the list handler.
	 */
	public String getDefaultHandler(Context ctx,String bostype,String uiType) throws Exception{
		//1,动态表单
		
		EntityObjectInfo entityObjectInfo= MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		
		// The instance is built before the query and is used only to test its type.
		Object instance = Utils.newObjectValueInstance(entityObjectInfo);
		
		String sql = "select top 1 fid from t_bas_formentity where fbostype=? "
			+ " and (ftablename like 'CT_WFB%' OR ftablename like 'CT_ODM') ";
		logger.error("  ----------getDefaultHandler :SQL"+sql);
		
		IRowSet rowset = DbUtil.executeQuery(ctx,sql , new Object[]{bostype});

		// Any row marks the entity as a dynamic form whose table name fits one of the two
		// patterns, whatever its value class.
		if (rowset.size() > 0) {
			logger.error("  ----------getDefaultHandler :rowset.size()>0 uiType:"+uiType);
			
			if ("EDIT".equals(uiType)){
				return DEFAULT_DWP_EDIT_HANDLER;
			}else{
				return DEFAULT_DWP_LIST_HANDLER;
			}
		}
		
		if (instance instanceof CoreBillBaseInfo
				|| instance instanceof CoreBaseInfo
				|| instance instanceof CoreBillEntryBaseInfo) {
			
			//2,单据
			if ("EDIT".equals(uiType)){
				return DEFAULT_BIZ_EDIT_HANDLER;
			}else{
				return DEFAULT_BIZ_LIST_HANDLER;
			}
		}else{
			if (instance instanceof DataBaseInfo){
				//3,基础资料
				if ("EDIT".equals(uiType)){
					return DEFAULT_BASEDATA_EDIT_HANDLER;
				}else{
					return DEFAULT_BASEDATA_LIST_HANDLER;
				}
			}else{
				// An entity of none of the recognised types has no default handler and fails here.
				throw new BOSException("no handler defined for "+entityObjectInfo.getFullName());
			}
		}
	}
}
