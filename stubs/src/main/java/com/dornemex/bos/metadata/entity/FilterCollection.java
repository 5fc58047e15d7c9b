// Stand-in for the ERP host: a list of filters (the entry filters of a view).
package com.dornemex.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class FilterCollection {
	private final List<FilterInfo> list = new ArrayList<FilterInfo>();

	public boolean add(FilterInfo filter) {
		return list.add(filter);
	}

	public void addObjectCollection(FilterCollection other) {
		list.addAll(other.list);
	}

	public int size() {
		return list.size();
	}

	public FilterInfo get(int index) {
		return list.get(index);
	}

	public void clear() {
		list.clear();
	}
}
