// Stand-in for the ERP host: a named unit of a query that stands for a property.
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.List;

public class PropertyUnitInfo {
	private String name;
	private final List<PropertyRefInfo> propertyRefs = new ArrayList<PropertyRefInfo>();

	public PropertyUnitInfo(JoinQueryInfo query) {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PropertyRefInfo> getPropertyRefs() {
		return propertyRefs;
	}
}
