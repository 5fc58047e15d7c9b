// Stand-in for the ERP host: a selected property of an entity view (dotted for a linked entity, e.g. person.name).
package com.dornemex.bos.metadata.entity;

public class SelectorItemInfo {
	private final String propertyName;

	public SelectorItemInfo(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
