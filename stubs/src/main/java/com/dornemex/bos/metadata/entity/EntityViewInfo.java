// Stand-in for the ERP host: a view of an entity: selected properties and filter.
package com.dornemex.bos.metadata.entity;

public class EntityViewInfo {
	private SelectorItemCollection selector;
	private FilterInfo filter;

	public SelectorItemCollection getSelector() {
		return selector;
	}

	public void setSelector(SelectorItemCollection selector) {
		this.selector = selector;
	}

	public FilterInfo getFilter() {
		return filter;
	}

	public void setFilter(FilterInfo filter) {
		this.filter = filter;
	}
}
