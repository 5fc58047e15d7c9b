/*
 * Lets Gson read and write IPropertyContainer types as plain JSON objects by going through Gson's
 * own Map adapter. Writing copies each key and value into a HashMap; reading builds a new
 * container with ConstructorConstructor and fills it key by key, creating nested containers
 * wherever a matching getter returns an IPropertyContainer type. Keys are stored lower-cased, so
 * "homeAddress" read in is written back out as "homeaddress".
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dornemex.bos.json.ConstructorConstructor;
import com.dornemex.util.IPropertyContainer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public final class PropertyContainerTypeAdapterFactory implements TypeAdapterFactory {

  static class Adapter extends TypeAdapter<IPropertyContainer> {
    private final TypeAdapter<Map> mapAdaptor;
    private final ObjectConstructor<IPropertyContainer> constructor;
    
    public Adapter(Gson gson, ObjectConstructor<IPropertyContainer> constructor) {
      mapAdaptor = gson.getAdapter(Map.class);
      this.constructor = constructor;
    }
    
    @Override
    public void write(JsonWriter out, IPropertyContainer value) throws IOException {
      Map<String, Object> map = null;
      // A null container writes JSON null; key order in the output follows the HashMap, not the
      // container.
      if (value != null) {
        map = new HashMap<String, Object>(value.size());
        Enumeration<String> enu = value.keys();
        while (enu.hasMoreElements()) {
          String k = enu.nextElement();
          
          map.put(k, value.get(k));
        }
      }
      mapAdaptor.write(out, map);
    }

    @Override
    public IPropertyContainer read(JsonReader in) throws IOException {
      // With Gson's default settings, nested objects arrive as maps and numbers as Double, so 5
      // reads back as 5.0.
      Map<String, Object> map = (Map<String, Object>) mapAdaptor.read(in);
      if (map == null) {
        return null;
      }
      IPropertyContainer pc = constructor.construct();
      setValue(pc, map);
      return pc;
    }
    
    void setValue(IPropertyContainer pc, String key, Object value) {
      // Key "address" gives getter "getAddress"; an empty key throws
      // StringIndexOutOfBoundsException here, outside the try, and aborts the whole read.
      String getter = new StringBuilder().append("get").append(key.substring(0, 1).toUpperCase()).append(key.substring(1)).toString();
      Class<?> clazz = pc.getClass();
      try {
        Method m = clazz.getMethod(getter);
        Class<?> returnType = m.getReturnType();
        if (IPropertyContainer.class.isAssignableFrom(returnType)) {
          ObjectConstructor<IPropertyContainer> cons = (ObjectConstructor<IPropertyContainer>)new ConstructorConstructor().get(returnType);
          IPropertyContainer subpc = cons.construct();
          pc.put(key.toLowerCase(), subpc);
          // A non-map or null value makes this call throw; the catch below then logs it, and the
          // raw value replaces the container just put.
          setValue(subpc, (Map<String, Object>)value);
          return;
        }
      } catch (Exception e) {
        logger.warn(new StringBuilder().append("can't find getter for ").append(key).append(" in ").append(pc.getClass().getName()).toString());
      }

      // Reached when no getter exists, when the getter returns a non-container type, or when any
      // step above threw.
      pc.put(key.toLowerCase(), value);
    }
    
    void setValue(IPropertyContainer pc, Map<String, Object> map) {
      Set<Map.Entry<String, Object>> entries = map.entrySet();
      for (Map.Entry<String, Object> e : entries) {
        setValue(pc, e.getKey(), e.getValue());
      }
    }
  }

  private static final Logger logger = Logger.getLogger(PropertyContainerTypeAdapterFactory.class);
  
  public PropertyContainerTypeAdapterFactory() {
  }

  /**
   * Returns null for non-container types so that Gson asks its other factories.
   */
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
    Type type = typeToken.getType();
    Class<? super T> rawType = typeToken.getRawType();

    if (!IPropertyContainer.class.isAssignableFrom(rawType)) {
      return null;
    }

    Class<?> rawTypeOfSrc = $Gson$Types.getRawType(type);
    @SuppressWarnings("unchecked")
    TypeAdapter<T> result  = (TypeAdapter<T>) new Adapter(gson, (ObjectConstructor<IPropertyContainer>)new ConstructorConstructor().get(rawTypeOfSrc));
    return result;
  }
}
