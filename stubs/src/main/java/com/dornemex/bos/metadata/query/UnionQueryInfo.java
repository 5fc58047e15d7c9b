// Stand-in for the ERP host: a query made of the union of sub queries (the host here defines none).
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.List;

public abstract class UnionQueryInfo extends QueryInfo {
	private final List<SubQueryInfo> subObjects = new ArrayList<SubQueryInfo>();

	public List<SubQueryInfo> getSubObjects() {
		return subObjects;
	}
}
