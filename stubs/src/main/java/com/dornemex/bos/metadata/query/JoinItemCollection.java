// Stand-in for the ERP host: the equalities of a join.
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.List;

public class JoinItemCollection {
	private final List<JoinItemInfo> list = new ArrayList<JoinItemInfo>();

	public boolean add(JoinItemInfo item) {
		return list.add(item);
	}

	public int size() {
		return list.size();
	}

	public JoinItemInfo get(int index) {
		return list.get(index);
	}
}
