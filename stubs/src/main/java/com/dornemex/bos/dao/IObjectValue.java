// Stand-in for the ERP host: a business object value: properties by name, per-locale values, extended properties.
package com.dornemex.bos.dao;

import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.util.SortedStringObjectMap;

import java.util.Enumeration;
import java.util.Locale;

public interface IObjectValue {
	BOSObjectType getBOSType();

	Object get(String key);

	void put(String key, Object value);

	Object remove(String key);

	Object get(String key, Locale locale);

	void put(String key, Object value, Locale locale);

	IObjectValue getObjectValue(String key);

	Enumeration keys();

	SortedStringObjectMap getExtendedProperties();

	void setExtendedProperty(String key, String value);

	void setString(String key, String value);
}
