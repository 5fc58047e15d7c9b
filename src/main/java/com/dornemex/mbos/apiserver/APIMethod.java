/*
 * Pairs an API object with one of its reflected methods, so that a resolved call can later be
 * invoked with a parameter map.
 */
package com.dornemex.mbos.apiserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class APIMethod {
	public Object	object	= null;

	public Method	method	= null;

	public APIMethod(Object object, Method method){
		this.object = object;
		this.method = method;
	}
	public String invoke(Map params) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// The map is the sole argument. The method must return a String or null, and its own
		// exceptions arrive wrapped in InvocationTargetException.
		return (String) method.invoke(object,params);
	}
}
