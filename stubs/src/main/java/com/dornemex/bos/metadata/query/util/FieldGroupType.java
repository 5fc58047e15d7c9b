// Stand-in for the ERP host: the group of a query field (selected or filter only).
package com.dornemex.bos.metadata.query.util;

public enum FieldGroupType {
	SELECTOR, FILTER;

	public String getName() {
		return name().toLowerCase();
	}
}
