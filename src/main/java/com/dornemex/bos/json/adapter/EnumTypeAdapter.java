/*
 * Gson serializer that turns the project's enum objects into JSON objects the front end can
 * recognise. serialize always writes isenum=true and alias. It adds a value chosen by the concrete
 * enum subtype, an enumclass for dynamic enums, and name when it is present.
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dornemex.util.enums.DoubleEnum;
import com.dornemex.util.enums.DynamicEnum;
import com.dornemex.util.enums.FloatEnum;
import com.dornemex.util.enums.IntEnum;
import com.dornemex.util.enums.StringEnum;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class EnumTypeAdapter implements JsonSerializer<com.dornemex.util.enums.Enum> {
	
	/* 是否为枚举类型的业务对象 */
	public final static String WAF_ENUM_VALUE_KEY = "isenum";
	
	public JsonElement serialize(com.dornemex.util.enums.Enum object, Type type, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject(); 
	
		
		// 增加一个特殊标识，用于让前端识别这个属性是否为枚举类型
		jsonObject.addProperty(WAF_ENUM_VALUE_KEY, true);
		
		String strAlias = null;
		strAlias = object.getAlias();
		// alias is written even when null, and Gson stores it as JSON null.
		jsonObject.addProperty("alias", strAlias);
		
		// The first matching subtype wins. An enum that matches none of the five gets no value
		// property.
		if (object instanceof StringEnum) {
			jsonObject.addProperty("value", ((StringEnum) object).getValue());
		} else if (object instanceof IntEnum) {
			jsonObject.addProperty("value", ((IntEnum) object).getValue());
		} else if (object instanceof DoubleEnum) {
			jsonObject.addProperty("value", ((DoubleEnum) object).getValue());
		} else if (object instanceof FloatEnum) {
			jsonObject.addProperty("value", ((FloatEnum) object).getValue());
		} else if (object instanceof DynamicEnum) {
			jsonObject.addProperty("value", ((DynamicEnum) object).getValue());
			// 动态枚举通过 pk 字段传回枚举类标识，便于前端区分
			try {
				Class cl = object.getClass();
				// getDeclaredField searches only the object's own class, so a pk declared in a
				// superclass throws. Any reflective failure simply leaves enumclass out.
				Field f = cl.getDeclaredField("pk");
				f.setAccessible(true);
				jsonObject.addProperty("enumclass", f.get(object).toString());
			} catch (Exception e) {
			}
		}
		
		if( object.getName()!=null ){
			jsonObject.addProperty("name", object.getName());
		}
		
		return jsonObject;
	}
	
	/**
	 * 判断字符串是否为数值类型
	 */
	private boolean isNumberValue(String value){
		boolean blnResult=true;
	  	try
	  	{
	  		// The result is true only if the string parses as int, float and double in turn. "42"
	  		// passes all three. "1.5" stops at Integer.parseInt and returns false, and so does
	  		// null.
	  		Integer.parseInt(value);
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		try
	  	{	
	  		Float.parseFloat(value);
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		try
	  	{
	  		Double.parseDouble(value);
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		return blnResult;
	}

}
