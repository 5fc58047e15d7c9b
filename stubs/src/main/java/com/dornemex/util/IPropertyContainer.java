// Stand-in for the ERP host: an object that holds its properties by name.
package com.dornemex.util;

import java.util.Enumeration;

public interface IPropertyContainer {
	int size();

	Enumeration<String> keys();

	Object get(String key);

	void put(String key, Object value);
}
