// Stand-in for the ERP host: the items of the permission metadata.
package com.dornemex.bos.service.permission.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionItemCollection {
	private final List<PermissionItemInfo> list = new ArrayList<PermissionItemInfo>();

	public boolean add(PermissionItemInfo item) {
		return list.add(item);
	}

	public int size() {
		return list.size();
	}

	public PermissionItemInfo get(int index) {
		return list.get(index);
	}

	public Iterator<PermissionItemInfo> iterator() {
		return list.iterator();
	}
}
