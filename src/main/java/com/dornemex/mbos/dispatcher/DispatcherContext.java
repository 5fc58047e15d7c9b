/*
 * Per-thread holder for the current HTTP request and response, plus any extra values. ActionFilter
 * binds a context with setContext before invoking an action and removes it with clear, so static
 * getters only work on a thread between those calls.
 */
package com.dornemex.mbos.dispatcher;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DispatcherContext {
	private static ThreadLocal<DispatcherContext> t = new ThreadLocal<DispatcherContext>();
	private static final String KEYS_REQUEST = "HTTPSERVLETREQUEST";  
	private static final String KEYS_RESPONSE = "HTTPSERVLETRESPONSE";
	/**
	 * Raw map keyed by the two fixed keys and by any caller-supplied keys; a put with a fixed key
	 * replaces the request or response.
	 */
	private HashMap context = new HashMap();
	 
	
	public DispatcherContext(Map map) {
		context.putAll(map);
	}
	
	public DispatcherContext(HttpServletRequest request,HttpServletResponse response) {
		context.put(KEYS_REQUEST, request);
		context.put(KEYS_RESPONSE, response);
	}
	
	public void put(Object key,Object value){
		context.put(key, value);
	}
	
	public Object get(Object key){
		return context.get(key);
	}
	
	public HttpServletRequest getRequest(){
		return (HttpServletRequest) context.get(KEYS_REQUEST);
	}
	
	public HttpServletResponse getResponse(){
		return (HttpServletResponse)context.get(KEYS_RESPONSE);
	}
	
	static void setContext(HttpServletRequest request,HttpServletResponse response){
		DispatcherContext context=new DispatcherContext(request,response);
		t.set(context);
	}
	
	/**
	 * With no context bound to this thread, t.get() is null and this throws NullPointerException.
	 */
	public static HttpServletRequest getHttpServletRequest(){
		return t.get().getRequest();
	}
	
	public static HttpServletResponse getHttpServletResponse(){
		return t.get().getResponse();
	}
	
	public static void clear(){
		t.remove();
	}
}
