// Stand-in for the ERP host: the properties of a simple entity.
package com.dornemex.bos.metadata.access.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimplePropertyCollection {
	private final List<SimpleProperty> list = new ArrayList<SimpleProperty>();

	void add(SimpleProperty p) {
		list.add(p);
	}

	public int size() {
		return list.size();
	}

	public SimpleProperty get(int index) {
		return list.get(index);
	}

	public Iterator iterator() {
		return list.iterator();
	}
}
