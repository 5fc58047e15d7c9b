// Stand-in for the ERP host: the units of a query.
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.List;

public class PropertyUnitCollection {
	private final List<PropertyUnitInfo> list = new ArrayList<PropertyUnitInfo>();

	public boolean add(PropertyUnitInfo unit) {
		return list.add(unit);
	}

	public int size() {
		return list.size();
	}

	public PropertyUnitInfo get(int index) {
		return list.get(index);
	}
}
