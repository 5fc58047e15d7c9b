/*
 * Writes a CommonEnumObject as a JSON object with an enum marker, its type, its key as alias and
 * its value, and reads those fields back. Values that parse as int are written as numbers, but
 * reading stores a primitive value as a string first, so a value of 7 written out comes back as
 * "7".
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dornemex.bos.cdo.CommonEnumObject;

import java.lang.reflect.Type;

public class CommonEnumObjectTypeAdapter implements JsonSerializer<CommonEnumObject>,JsonDeserializer<CommonEnumObject> {

    /**
     * Marker property, always written as true; deserialize does not read it.
     */
    public static final String WAF_ENUM_VALUE_KEY = "isenum";

	@Override
	public JsonElement serialize(CommonEnumObject src, Type type ,JsonSerializationContext context) {
		
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(WAF_ENUM_VALUE_KEY, true);
		String strAlias = null;
		jsonObject.addProperty("type", src.getEnumType());
		
		strAlias = src.getKey().toString();
		jsonObject.addProperty("alias", strAlias);
		
		Object value = src.getValue().toString();
		
		// Only values that parse as an int become JSON numbers, written as int: "7" gives 7,
		// while "1.5" or "3000000000" stay strings.
		if(this.isNumberValue(value.toString())){
			jsonObject.addProperty("value", Integer.parseInt(value.toString()));
		}
		else{
			jsonObject.addProperty("value", value.toString());
		}
		return jsonObject;
	}
	
	/**
	 * True only if the string parses as an int, for example "-5"; " 5", "" and "1.5" give false,
	 * because Integer.parseInt rejects spaces, empty text and decimals.
	 */
	private boolean isNumberValue(String value){
		 try {
				 Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				        return false;
			}
		 try {
			 	Float.parseFloat(value);
			 } catch (NumberFormatException ex) {
				return false;
			  }
		 try {
		 	Double.parseDouble(value);
		 } catch (NumberFormatException ex) {
			return false;
		  }
		return true;
	}

	@Override
	public CommonEnumObject deserialize(JsonElement json, Type type,JsonDeserializationContext context) throws JsonParseException {
		
		JsonObject jsonObject = json.getAsJsonObject();
		CommonEnumObject commonEnumObject = new CommonEnumObject();
		// Each field is set only when present, so missing fields keep the defaults of a new
		// CommonEnumObject.
		if(jsonObject.get("type")!=null){
			commonEnumObject.setEnumType(jsonObject.get("type").getAsString());
		}
		if(jsonObject.get("alias")!=null){
			commonEnumObject.setKey(jsonObject.get("alias").getAsString());
		}
		if(jsonObject.get("value")!=null){
		    try{
		    	commonEnumObject.setValue(jsonObject.get("value").getAsString());		    
			}catch (Exception e) {			
			    // Reached only when the string read throws; it tries int, then double, then float.
			    try{
			    	commonEnumObject.setValue(jsonObject.get("value").getAsInt());		    	
				}catch (Exception e1) {
					try{
						commonEnumObject.setValue(jsonObject.get("value").getAsDouble());		    	
					}catch (Exception e2) {
						commonEnumObject.setValue(jsonObject.get("value").getAsFloat());		    	
					}
				}
			}
		}
		
		return commonEnumObject;
	}

}
