/*
 * Builds the batch attribute calls of SessionDAO on the subclass's single getAttribute and
 * setAttribute, with one call per key.
 */
package com.dornemex.mbos.session.dao;

import com.dornemex.mbos.session.SessionDAO;

import java.util.HashMap;
import java.util.Map;

/**
 * The several-attribute calls of SessionDAO, built on getAttribute and setAttribute.
 */
public abstract class AbstractSessionDAO implements SessionDAO {

	public String[] getAttributes(String[] keys) {
		// Results keep the order of keys, one slot per key.
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = getAttribute(keys[i]);
		}
		return values;
	}

	public Map<String, String> getAttributesAsMap(String[] keys) {
		Map<String, String> result = new HashMap<String, String>();
		for (String key : keys) {
			result.put(key, getAttribute(key));
		}
		return result;
	}

	public void setAttributes(String[] keys, String[] values) {
		// Keys and values are paired by index; a values array shorter than keys throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keys.length; i++) {
			setAttribute(keys[i], values[i]);
		}
	}

	public void setAttributes(Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			setAttribute(entry.getKey(), entry.getValue());
		}
	}
}
