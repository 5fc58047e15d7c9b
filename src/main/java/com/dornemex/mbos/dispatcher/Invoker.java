/*
 * Runs one configured action method on its shared instance and ties the method call to a unit of
 * work. The no-argument invoke calls FileUtils.set, runs the method and then commits
 * ConnectionManager and RedisLite. On any throwable it rolls back ConnectionManager and FileUtils
 * and rethrows. The finally block always closes or clears all three.
 */
package com.dornemex.mbos.dispatcher;

import com.dornemex.mbos.db.ConnectionManager;
import com.dornemex.mbos.transaction.RedisLite;
import com.dornemex.mbos.utils.FileUtils;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Invoker {
	public Object object;
	public MethodInfo methodInfo;

	public Invoker(Object object, MethodInfo methodInfo) {
		this.object = object;
		this.methodInfo = methodInfo;
	}

	public void invoke(HttpServletRequest request, HttpServletResponse response)
			throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		// Only a local action receives the real request and response; a non-local two-parameter
		// method gets two nulls.
		if (methodInfo.method.getParameterTypes().length == 2) {
			if (methodInfo.local) {
				methodInfo.method.invoke(object, request, response);
			} else {
				methodInfo.method.invoke(object, new Object[2]);
			}
		} else {
			methodInfo.method.invoke(object);
		}
	}

	public void invoke() throws Throwable {
		try {
			FileUtils.set();
			if (methodInfo.method.getParameterTypes().length == 2) {
				// Arguments come from the thread-local context, so this must run on a thread where
				// ActionFilter has called setContext.
				methodInfo.method.invoke(object,
						DispatcherContext.getHttpServletRequest(),
						DispatcherContext.getHttpServletResponse());
			} else {
				methodInfo.method.invoke(object);
			}				
			ConnectionManager.commit();
			RedisLite.commit();
		} catch (Throwable e) {
			ConnectionManager.rollback();
			FileUtils.rollback();
			throw e;
		} finally {
			ConnectionManager.close();
			FileUtils.close();
			RedisLite.clear();
		}
	}
}
