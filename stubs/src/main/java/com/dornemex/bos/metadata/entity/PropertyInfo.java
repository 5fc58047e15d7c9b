// Stand-in for the ERP host: a property of an entity: its name and the column it maps to.
package com.dornemex.bos.metadata.entity;

public class PropertyInfo {
	private final String name;
	private final String mappingField;

	public PropertyInfo(String name, String mappingField) {
		this.name = name;
		this.mappingField = mappingField;
	}

	public String getName() {
		return name;
	}

	public String getMappingField() {
		return mappingField;
	}
}
