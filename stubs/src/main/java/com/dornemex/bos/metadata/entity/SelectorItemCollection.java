// Stand-in for the ERP host: the selected properties of an entity view.
package com.dornemex.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class SelectorItemCollection {
	private final List<SelectorItemInfo> list = new ArrayList<SelectorItemInfo>();

	public boolean add(SelectorItemInfo item) {
		return list.add(item);
	}

	public int size() {
		return list.size();
	}

	public SelectorItemInfo get(int index) {
		return list.get(index);
	}
}
