/*
 * Keeps a per-thread JSON context and one shared Gson instance for the adapters in this package.
 * Callers bracket work with begin and end, and adapters read the BOS context through
 * getBOSContext, which is null until begin runs on that thread. Gson is built at class load from
 * fixed options plus adapters named in a classpath properties file; resetGson rebuilds it and
 * returns the old one.
 */
package com.dornemex.bos.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.dornemex.bos.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Kson {
  private static final Logger logger = Logger.getLogger(Kson.class);
  
  private static final ThreadLocal<JsonObject> jsonObject = new ThreadLocal<JsonObject>();
  
  public static void begin(JsonContext ctx) {
    JsonObject jo = jsonObject.get();
    if (jo == null) {
      jo = new JsonObject(ctx);
      jsonObject.set(jo);
    } else {
      jo.setContext(ctx);
    }
  }
  
  /**
   * Only one earlier context is remembered: after begin(A), begin(B), end(), current is A and last
   * is B, so a second end brings B back.
   */
  public static void end() {
    JsonObject jo = jsonObject.get();
    if (jo != null) {
      jo.setContext(jo.last);
    }
  }
  
  public static JsonContext getJsonContext() {
    JsonObject jo = jsonObject.get(); 
    if (jo != null)
      return jo.current;
    return null;
  }
  
  public static Context getBOSContext() {
    JsonObject jo = jsonObject.get(); 
    if (jo != null && jo.current != null) 
      return jo.current.getBOSContext();
    return null;
  }
  
  private static class JsonObject {
    JsonContext last;
    
    JsonContext current;
    
    JsonObject(JsonContext current) {
      this.current = current;
    }
    
    void setContext(JsonContext ctx) {
      this.last = this.current;
      this.current = ctx;
    }
  }
  
  /**
   * Volatile so that a Gson swapped in by resetGson is seen by getGson on other threads.
   */
  private static volatile Gson gson;
  static {
    gson = initGson();
  }
  static Gson initGson() {
    GsonBuilder gsonBuilder = new GsonBuilder()
    .serializeNulls()
    .serializeSpecialFloatingPointValues()
    .enableComplexMapKeySerialization();
    
    Properties properties = new Properties(); 
    InputStream input = null; 
    try { 
        // A missing resource leaves the properties empty, so only the fixed builder options and
        // the HTML setting apply.
        input = Kson.class.getClassLoader().getResourceAsStream("com/dornemex/bos/json/gson.properties"); 
        if(input!=null)
          properties.load(input); 
    } catch (IOException e) { 
        logger.error("load gson config error.", e);
    } finally {
        if(input!=null){
            try {
                input.close();
            } catch (IOException e) {
                logger.error("close gson config file error.", e);
            } 
        } 
    }
    
    // Entries come in Properties hash order, not file order, so the file does not control
    // registration order.
    Iterator<Map.Entry<Object,Object>> ite = properties.entrySet().iterator();
    while (ite.hasNext()) {
      Map.Entry<Object,Object> entry = ite.next();
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
      String type = null;
      try {
        // An adapter.<class> key maps that class to an instance of the value class, which needs a
        // public no-argument constructor; factory. keys ignore their suffix.
        if (key.startsWith("adapter.")) {
          type = key.substring("adapter.".length());
          gsonBuilder.registerTypeAdapter(Class.forName(type), Class.forName(value).newInstance());
        } else if (key.startsWith("factory.")) {
          gsonBuilder.registerTypeAdapterFactory((TypeAdapterFactory)Class.forName(value).newInstance());
        } else if (key.startsWith("hierarchyAdapter.")) {
          type = key.substring("hierarchyAdapter.".length());
          gsonBuilder.registerTypeHierarchyAdapter(Class.forName(type), Class.forName(value).newInstance());
        }
      } catch (Exception e) {
        // A bad entry is logged and skipped, so the remaining entries still register.
        logger.error(new StringBuilder().append("gson register adapter error.").append(" key:").append(key).append(" value:").append(value).toString(), e);
      }
    }
    
    
    gsonBuilder.disableHtmlEscaping();
    return gsonBuilder.create();
  }

  public static Gson getGson() {
    return gson;
  }
  public static Gson resetGson() {
    Gson gs = gson;
    gson = initGson();
    return gs;
  }
}
