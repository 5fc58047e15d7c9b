// Stand-in for the ERP host: one sort item of an entity view (property and direction).
package com.dornemex.bos.metadata.entity;

import com.dornemex.bos.metadata.data.SortType;

public class SorterItemInfo {
	private String propertyName;
	private SortType sortType = SortType.ASCEND;

	public SorterItemInfo() {
	}

	public SorterItemInfo(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}
}
