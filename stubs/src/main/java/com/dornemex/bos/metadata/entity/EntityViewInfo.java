// Stand-in for the ERP host: a view of an entity: selected properties, filter, sort items, entry filters and
// whether entry rows are left out.
package com.dornemex.bos.metadata.entity;

public class EntityViewInfo {
	private SelectorItemCollection selector;
	private FilterInfo filter;
	private SorterItemCollection sorter;
	private boolean removeEntry;
	private final FilterCollection entryFilters = new FilterCollection();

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

	public SorterItemCollection getSorter() {
		return sorter;
	}

	public void setSorter(SorterItemCollection sorter) {
		this.sorter = sorter;
	}

	public boolean isRemoveEntry() {
		return removeEntry;
	}

	public void setRemoveEntry(boolean removeEntry) {
		this.removeEntry = removeEntry;
	}

	public FilterCollection getEntryFilters() {
		return entryFilters;
	}

	public EntityViewInfo() {
		sorter = new SorterItemCollection();
	}

	/** A view with the filter of the text (see FilterInfo). */
	public EntityViewInfo(String filter) throws com.dornemex.bos.sql.ParserException {
		this.filter = new FilterInfo(filter);
	}
}
