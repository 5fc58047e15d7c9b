/*
 * Converts script parameters into BOS value objects, maps, lists, primitives, UUIDs and primary
 * keys. The parameters may arrive as JSON text, fastjson objects or plain values. For an entity,
 * it looks up the entity metadata by the bosType field through the held Context, creates an empty
 * value object of that type, and fills it with the BOS JSON utilities. The scalar converters map
 * null to a default value and otherwise parse the value's string form.
 */
package com.dornemex.mbos.script;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Converter
{
  private Context ctx;
  
  public Converter(Context ctx)
  {
    this.ctx = ctx;
  }
  
  public IObjectValue toObjectValue(String json)
  {
    JSONObject jo = JSON.parseObject(json);
    return toObjectValue(jo);
  }
  
  public IObjectValue toObjectValue(JSONObject jo)
  {
    String bostype = jo.getString("bosType");
    // Without a bosType the target entity cannot be resolved, so null is returned instead of a
    // value object.
    if (bostype == null) {
      return null;
    }
    try {
      EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(this.ctx).getEntity(




        BOSObjectType.create(bostype));
      
      // The new instance is used only for its runtime class, which tells the JSON converter which
      // type to build.
      Object instance = Utils.newObjectValueInstance(entityObjectInfo);
      return 






        (IObjectValue)JSONUtils.convertJsonToObject(this.ctx, jo.toJSONString(), instance.getClass(), Kson.getGson());
    }
    catch (BOSException e)
    {
      // BOS failures during metadata loading or conversion are rethrown unchecked, as
      // BOS_Exception.
      throw new MBosException(ErrorCode.BOS_Exception, e.getMessage(), e);
    }
  }
  
  public Map toMap(String json) {
    JSONObject jo = JSON.parseObject(json);
    return toMap(jo);
  }
  
  /**
   * Copies the entries into a new HashMap, so changes to the result do not alter the caller's map.
   */
  public Map toMap(Map jo) {
    Map result = new HashMap();
    result.putAll(jo);
    return result;
  }
  
  /**
   * A JSON array becomes a copied list; any other value, such as an object or a number, is wrapped
   * in a one-element list.
   */
  public List toList(String json)
  {
    Object o = JSON.parse(json);
    if ((o instanceof Collection)) {
      return toList((Collection)o);
    }
    List result = new ArrayList();
    result.add(o);
    return result;
  }
  
  public List toList(Collection o)
  {
    ArrayList result = new ArrayList();
    result.addAll(o);
    return result;
  }
  
  public String toString(Object o) {
    return o == null ? null : o.toString();
  }
  
  public int toInt(Object o) {
    // Null gives 0, while a string that is not an integer, such as "1.5", throws
    // NumberFormatException.
    return o == null ? 0 : Integer.parseInt(o.toString());
  }
  
  public double toDouble(Object o) {
    return o == null ? 0.0D : Double.parseDouble(o.toString());
  }
  
  public boolean toBoolean(Object o)
  {
    // Only the text "true", in any case, gives true; null and any other text give false.
    return o == null ? false : Boolean.parseBoolean(o.toString());
  }
  
  public BOSUuid toUuid(Object o) {
    return o == null ? null : BOSUuid.read(o.toString());
  }
  
  public ObjectUuidPK toPK(Object o) {
    return o == null ? null : new ObjectUuidPK(toUuid(o));
  }
}
