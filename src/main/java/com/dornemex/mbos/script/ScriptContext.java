/*
 * Acts as the object a script sees as context or $. It holds the BOS Context, the positional
 * parameters, a Converter for typed access to the parameters, a result slot, and a DBUtil created
 * on demand. ExecuteObject sets the parameters before evaluation. Afterwards it uses a non-null
 * result from here in place of the script's value, and it calls release at the end to close any
 * database connection.
 */
package com.dornemex.mbos.script;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.util.BOSUuid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ScriptContext
{
  private static Logger logger = Logger.getLogger(ScriptContext.class);
  private Context bosContext;
  private Object[] params;
  private Converter converter;
  private Object result;
  private DBUtil dbUtil;
  
  public ScriptContext(Context bosContext)
  {
    this.bosContext = bosContext;
    this.converter = new Converter(bosContext);
  }
  
  /**
   * Created on first use, so a script that never touches the database never opens a connection.
   * Later calls return the same DBUtil and therefore the same connection.
   */
  public DBUtil getDBUtil() {
    if (this.dbUtil == null) {
      this.dbUtil = new DBUtil(this.bosContext);
    }
    return this.dbUtil;
  }
  
  /**
   * Spelling variant, so a script may call either getDBUtil or getDbUtil.
   */
  public DBUtil getDbUtil() {
    return getDBUtil();
  }
  
  /**
   * Close failures are printed and swallowed, so cleanup in ExecuteObject's finally block cannot
   * replace the script's own exception.
   */
  public void release() {
    if (this.dbUtil != null) {
      try {
        this.dbUtil.release();
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }
  
  void setParams(Object[] params) { this.params = params; }
  
  public Object[] getParams() {
    return this.params;
  }
  
  public int getParamCount() {
    // Expects setParams to have supplied an array. Indexes for getParam and the getParamAs methods
    // run from 0 to count minus 1.
    return this.params.length;
  }
  
  public Object getParam(int index) {
    return this.params[index];
  }
  
  public void updateParam(int index, Object value) {
    // Writes into the same array ExecuteObject received from the caller of ScriptEngine.execute,
    // so the caller sees the new value.
    this.params[index] = value;
  }
  
  /**
   * A string is parsed as JSON first. Null, or any other type, including a Map that is not a
   * JSONObject, gives null.
   */
  public IObjectValue getParamAsObjectValue(int index) {
    Object v = getParam(index);
    if ((v instanceof String)) {
      return this.converter.toObjectValue((String)v);
    }
    if ((v instanceof JSONObject)) {
      return this.converter.toObjectValue((JSONObject)v);
    }
    return null;
  }
  
  public String getParamAsString(int index) {
    return this.converter.toString(getParam(index));
  }
  
  public int getParamAsInt(int index) {
    return this.converter.toInt(getParam(index));
  }
  
  public double getParamAsDouble(int index) {
    return this.converter.toDouble(getParam(index));
  }
  
  public boolean getParamAsBoolean(int index) {
    return this.converter.toBoolean(getParam(index));
  }
  
  public BOSUuid getParamAsUuid(int index) {
    return this.converter.toUuid(getParam(index));
  }
  
  public ObjectUuidPK getParamAsPK(int index) {
    return this.converter.toPK(getParam(index));
  }
  
  /**
   * Null gives an empty map; a Map is copied, and any other value is parsed from its string form
   * as a JSON object.
   */
  public Map getParamAsMap(int index) {
    Object p = getParam(index);
    if (p == null) {
      return new HashMap(0);
    }
    if ((p instanceof Map)) {
      return this.converter.toMap((Map)p);
    }
    return this.converter.toMap(p.toString());
  }
  
  /**
   * Null gives an empty list; a List is copied, and any other value is parsed as JSON, so a value
   * that is not an array becomes a one-element list.
   */
  public List getParamAsList(int index) {
    Object p = getParam(index);
    if (p == null) {
      return new ArrayList(0);
    }
    if ((p instanceof List)) {
      return this.converter.toList((List)p);
    }
    return this.converter.toList(p.toString());
  }
  
  public Context getBosContext() {
    return this.bosContext;
  }
  
  public Converter getConverter() {
    return this.converter;
  }
  
  /**
   * A non-null value set here replaces the script's evaluated value as the execution result.
   */
  public void setResult(Object result) {
    this.result = result;
  }
  
  public Object getResult() {
    return this.result;
  }
  
  public Map newJavaMap() {
    return new HashMap();
  }
  
  public List newJavaList() {
    return new ArrayList();
  }
  
  public BOSUuid newBosUuid(String uuid) {
    if (uuid != null) {
      return BOSUuid.read(uuid);
    }
    return null;
  }
  
  /**
   * Conversion errors are logged and null is returned to the script instead of an exception.
   */
  public String toJsonString(Object obj) {
    try {
      return JSONUtils.convertObjectToJson(this.bosContext, obj, Kson.getGson());
    } catch (BOSException e) {
      logger.error(e.getMessage(), e);
    }
    return null;
  }
}
