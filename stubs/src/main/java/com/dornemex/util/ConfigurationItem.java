// Stand-in for the ERP host: one item of an XML configuration file - a name, its properties and its
// child items.
package com.dornemex.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationItem {
	private final String name;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private final List<ConfigurationItem> children = new ArrayList<ConfigurationItem>();

	public ConfigurationItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public String getProperty(String key, String defaultValue) {
		String v = properties.get(key);
		return v == null ? defaultValue : v;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public List<ConfigurationItem> getAllChildren() {
		return children;
	}

	public ConfigurationItem getChild(String childName) {
		for (ConfigurationItem c : children)
			if (c.getName().equals(childName))
				return c;
		return null;
	}

	public void addChild(ConfigurationItem item) {
		children.add(item);
	}
}
