// Stand-in for the ERP host: a permission item: its attributes (name, alias, group, groupName) and extended
// properties.
package com.dornemex.bos.service.permission.metadata;

import com.dornemex.bos.dao.xml.impl.AbstractMDValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PermissionItemInfo extends AbstractMDValue {
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Object get(String key) {
		return attributes.get(key);
	}

	/** The attribute in a locale; the host stand-in keeps one language. */
	public Object get(String key, Locale locale) {
		return attributes.get(key);
	}

	public void put(String key, Object value) {
		attributes.put(key, value);
	}
}
