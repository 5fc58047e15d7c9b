/*
 * Gives Gson a streaming adapter for every subtype of com.dornemex.util.enums.Enum and declines
 * other types by returning null, so Gson moves on to other factories. StringEnum types travel as
 * their string value, IntEnum types as a JSON number and other enums as their name, and each is
 * looked up again through EnumUtils when read.
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dornemex.util.enums.EnumUtils;
import com.dornemex.util.enums.IntEnum;
import com.dornemex.util.enums.StringEnum;

import java.io.IOException;

public final class EnumTypeAdapterFactory implements TypeAdapterFactory {  

  private static final class Adapter<T extends com.dornemex.util.enums.Enum> extends TypeAdapter<T> {
    
    private final Class<T> type;
    private final Gson gson;
    
    public Adapter(Gson gson, Class<T> type) {
      this.type = type;
      this.gson = gson;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T read(JsonReader in) throws IOException {
      
      // JSON null is consumed and yields null without calling EnumUtils.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }

      // StringEnum is checked before IntEnum, here and in write, so a type implementing both
      // always uses the string form.
      if (StringEnum.class.isAssignableFrom(this.type)) {
        String s = gson.getAdapter(String.class).read(in);
        return (T) EnumUtils.getEnumByValue(this.type, s);
      }

      if (IntEnum.class.isAssignableFrom(this.type)) {
        int s = gson.getAdapter(Integer.TYPE).read(in);
        return (T) EnumUtils.getEnum(this.type, s);
      }

      
      EnumUtils.getEnumList(this.type);
      String s = gson.getAdapter(String.class).read(in);
      return (T) EnumUtils.getEnum(this.type, s);
    }

    public void write(JsonWriter out, T enu) throws IOException {
      if (enu == null) {
        out.nullValue();
      } else {
        if (enu instanceof StringEnum) {
          gson.getAdapter(String.class).write(out, ((StringEnum)enu).getValue());
        }
        else if (enu instanceof IntEnum) {
          // Gson's int adapter writes a JSON number, so IntEnum values appear unquoted.
          gson.getAdapter(Integer.TYPE).write(out, ((IntEnum)enu).getValue());
        }
        else {
          gson.getAdapter(String.class).write(out, enu.getName());
        }
      } 
    }
  }

  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
    Class<? super T> rawType = typeToken.getRawType();  
    // Assignability is tested on the raw class, so generic type parameters play no part.
    if (!com.dornemex.util.enums.Enum.class.isAssignableFrom(rawType)) {  
      return null;
    }

    
    @SuppressWarnings("unchecked")
    TypeAdapter<T> result = (TypeAdapter<T>) new Adapter(gson, rawType);
    return result;  
  }
}
