/*
 * Keeps a per-thread stack of JsonContext values for JSON serialization, plus one shared Gson
 * built from AdapterProperty's settings. Callers pair begin and end around each nested
 * serialization, and getJsonContext or getBOSContext read the innermost context on the same
 * thread. The Gson is built when the class loads and replaced whole by resetGson.
 */
package com.dornemex.mbos.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.json.JsonContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * json扩展实现类
 */
public class JSONExt {
	
	private static final Logger logger = Logger.getLogger(JSONExt.class);
	
	private static final ThreadLocal<JsonObject> jsonObject = new ThreadLocal<>();
	
	/**
	 * 开始json序列化
	 * @param jsonContext json序列化上下文
	 */
	public static void begin(JsonContext jsonContext){
		// The first call on a thread creates the holder. Later calls keep the previous
		// context as last and the earlier ones in outer.
		JsonObject jo = jsonObject.get();
		if(jo == null){
			jo = new JsonObject(jsonContext);
			jsonObject.set(jo);
		}else{
			jo.setContext(jsonContext);
		}
	}
	
	/**
	 * 结束json序列化
	 */
	public static void end(){
		// Undoes the latest begin, restoring the context that was current before it.
		JsonObject jo = jsonObject.get();
		if(jo != null){
			jo.restore();
		}
	}
	
	/**
	 * 获取json序列化上下文
	 * @return json序列化上下文
	 */
	public static JsonContext getJsonContext(){
		JsonObject jo = jsonObject.get();
		if(jo != null){
			// Null when begin was never called on this thread or every begin has since been ended.
			return jo.current;
		}
		return null;
	}
	
	/**
	 * 从json序列化上下文中获取bos上下文
	 * @return bos上下文
	 */
	public static Context getBOSContext(){
		JsonObject jo = jsonObject.get();
		if(jo != null && jo.current != null){
			return jo.current.getBOSContext();
		}
		return null;
	}
	
	/**
	 * current and last hold the top two contexts, outer the rest; begin(A) gives current A,
	 * begin(B) pushes null onto outer with last A and current B, then end gives current A and last
	 * null.
	 */
	private static class JsonObject{
		
		JsonContext last;
		
		JsonContext current;
		
		final LinkedList<JsonContext> outer = new LinkedList<>();
		
		JsonObject(JsonContext jsonContext){
			this.current = jsonContext;
		}
		
		void setContext(JsonContext jsonContext){
			this.outer.push(this.last);
			this.last = this.current;
			this.current = jsonContext;
		}
		
		void restore(){
			this.current = this.last;
			// poll on an empty list returns null, so extra end calls leave current null without
			// throwing.
			this.last = this.outer.poll();
		}
	}
	
	/**
	 * volatile so a Gson swapped in by resetGson is seen by other threads calling getGson.
	 */
	private volatile static Gson gson = initGson();
	
	@SuppressWarnings("rawtypes")
	static Gson initGson() {
		GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues()
				.enableComplexMapKeySerialization();

		Properties properties = AdapterProperty.getAdapterProperty();
		Iterator ite = properties.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry entry = (Map.Entry) ite.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			String type = null;
			try {
				// Each key is a prefix plus a class name, and each value an adapter class with a
				// no-arg constructor; the three prefixes don't overlap, so an entry registers at
				// most once.
				if (key.startsWith("adapter.")) {
					type = key.substring("adapter.".length());
					gsonBuilder.registerTypeAdapter(Class.forName(type), Class.forName(value).newInstance());
				}
				if (key.startsWith("factory.")) {
					gsonBuilder.registerTypeAdapterFactory((TypeAdapterFactory) Class.forName(value).newInstance());
				}
				if (key.startsWith("hierarchyAdapter.")) {
					type = key.substring("hierarchyAdapter.".length());
					gsonBuilder.registerTypeHierarchyAdapter(Class.forName(type), Class.forName(value).newInstance());
				}
			} catch (Exception e) {
				// A failure for one entry, such as an unknown class, is logged and the loop goes
				// on with the rest.
				logger.error("gson register adapter error. key:" + key + " value:" + value, e);
			}
		}

		// 禁用HTML转义
		gsonBuilder.disableHtmlEscaping();
		return gsonBuilder.create();
	}
	
	public static Gson getGson(){
		return gson;
	}
	
	/**
	 * Returns the instance that was replaced, not the new one.
	 */
	public static Gson resetGson(){
		Gson temp = gson;
		gson = initGson();
		return temp;
	}
}
