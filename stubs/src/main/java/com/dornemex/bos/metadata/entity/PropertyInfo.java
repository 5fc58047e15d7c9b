// Stand-in for the ERP host: a property of an entity: its name and the column it maps to.
package com.dornemex.bos.metadata.entity;

public class PropertyInfo extends com.dornemex.bos.dao.xml.impl.AbstractMDValue {
	private final String name;
	private final String mappingField;

	public PropertyInfo(String name, String mappingField) {
		this.name = name;
		this.mappingField = mappingField;
	}

	public String getName() {
		return name;
	}

	public com.dornemex.bos.metadata.data.ColumnInfo getMappingField() {
		return mappingField == null ? null : new com.dornemex.bos.metadata.data.ColumnInfo(mappingField);
	}

	/** A property the user configured (extended property "configured" is true). */
	public boolean isConfigured() {
		return "true".equalsIgnoreCase(getExtendedProperty("configured"));
	}
}
