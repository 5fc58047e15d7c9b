// Stand-in for the ERP host: a filter: conditions and the mask that joins them (#0, #1, ...; AND of all when empty).
package com.dornemex.bos.metadata.entity;

public class FilterInfo {
	private final FilterItemCollection filterItems = new FilterItemCollection();
	private String maskString;

	public FilterItemCollection getFilterItems() {
		return filterItems;
	}

	public String getMaskString() {
		return maskString;
	}

	public void setMaskString(String maskString) {
		this.maskString = maskString;
	}
}
