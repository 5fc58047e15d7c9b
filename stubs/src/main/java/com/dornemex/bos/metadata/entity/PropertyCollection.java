// Stand-in for the ERP host: the properties of an entity.
package com.dornemex.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class PropertyCollection {
	private final List<PropertyInfo> list;

	public PropertyCollection(List<PropertyInfo> list) {
		this.list = new ArrayList<PropertyInfo>(list);
	}

	public int size() {
		return list.size();
	}

	public PropertyInfo get(int index) {
		return list.get(index);
	}
}
