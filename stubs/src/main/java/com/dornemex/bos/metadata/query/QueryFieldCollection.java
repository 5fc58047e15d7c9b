// Stand-in for the ERP host: a list of query fields.
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.List;

public class QueryFieldCollection {
	private final List<QueryFieldInfo> list = new ArrayList<QueryFieldInfo>();

	public boolean add(QueryFieldInfo field) {
		return list.add(field);
	}

	public java.util.Iterator<QueryFieldInfo> iterator() {
		return list.iterator();
	}

	public int size() {
		return list.size();
	}

	public QueryFieldInfo get(int index) {
		return list.get(index);
	}
}
