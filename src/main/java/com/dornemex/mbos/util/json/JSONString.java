package com.dornemex.mbos.util.json;

/**
 * JSONString is a parsing interface that JSON uses to specialize how it
 * serializes custom objects.
 */
public interface JSONString {

	/*
	 * The <code>toJSONString</code> method allows a class to produce its own
	 * JSON serialization.
	 * 
	 * @return A strictly syntactically correct JSON text.
	 */
	public String toJSONString();
}
