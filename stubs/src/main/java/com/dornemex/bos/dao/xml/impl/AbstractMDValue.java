// Stand-in for the ERP host: the base of metadata objects: alias, description and extended properties.
package com.dornemex.bos.dao.xml.impl;

import com.dornemex.bos.dao.IExtendedPropertyContainer;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractMDValue implements IExtendedPropertyContainer {
	private final Map<String, String> extendedProperties = new LinkedHashMap<String, String>();
	private String alias;
	private String description;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map getExtendedProperties() {
		return extendedProperties;
	}

	public String getExtendedProperty(String key) {
		return extendedProperties.get(key);
	}

	public void setExtendedProperty(String key, String value) {
		extendedProperties.put(key, value);
	}

	public void removeExtendedProperty(String key) {
		extendedProperties.remove(key);
	}

	public boolean containsExtendedPropertyKey(String key) {
		return extendedProperties.containsKey(key);
	}
}
