// Stand-in for the ERP host: the sort items of an entity view.
package com.dornemex.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class SorterItemCollection {
	private final List<SorterItemInfo> list = new ArrayList<SorterItemInfo>();

	public boolean add(SorterItemInfo item) {
		return list.add(item);
	}

	public int size() {
		return list.size();
	}

	public SorterItemInfo get(int index) {
		return list.get(index);
	}
}
