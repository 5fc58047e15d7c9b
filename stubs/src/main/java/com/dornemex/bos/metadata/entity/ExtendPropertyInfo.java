// Stand-in for the ERP host: the definition of an extended property (its name and default value).
package com.dornemex.bos.metadata.entity;

public class ExtendPropertyInfo {
	private final String name;
	private final String defaultValue;

	public ExtendPropertyInfo(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
