// Stand-in for the ERP host: the conditions of a filter.
package com.dornemex.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class FilterItemCollection {
	private final List<FilterItemInfo> list = new ArrayList<FilterItemInfo>();

	public boolean add(FilterItemInfo item) {
		return list.add(item);
	}

	public int size() {
		return list.size();
	}

	public FilterItemInfo get(int index) {
		return list.get(index);
	}
}
