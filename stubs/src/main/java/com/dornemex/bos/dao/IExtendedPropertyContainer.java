// Stand-in for the ERP host: metadata that carries extended properties (name -> text).
package com.dornemex.bos.dao;

import java.util.Map;

public interface IExtendedPropertyContainer {
	Map getExtendedProperties();

	String getExtendedProperty(String key);

	void setExtendedProperty(String key, String value);

	boolean containsExtendedPropertyKey(String key);
}
