// Stand-in for the ERP host: base of the business object collections, a list in adding order.
package com.dornemex.bos.dao;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractObjectCollection implements IObjectCollection {
	private final List<IObjectValue> list = new ArrayList<IObjectValue>();

	public int size() {
		return list.size();
	}

	public IObjectValue getObject(int index) {
		return list.get(index);
	}

	public boolean addObject(IObjectValue value) {
		return list.add(value);
	}
}
