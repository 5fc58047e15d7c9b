// Stand-in for the ERP host: a named unit of a query that stands for a property.
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.List;

public class PropertyUnitInfo {
	private String name;
	private final List<PropertyRefInfo> propertyRefs = new ArrayList<PropertyRefInfo>();

	private JoinQueryInfo query;

	public PropertyUnitInfo(JoinQueryInfo query) {
		this.query = query;
	}

	/** The query the unit belongs to. */
	public QueryInfo getQuery() {
		return query;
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
