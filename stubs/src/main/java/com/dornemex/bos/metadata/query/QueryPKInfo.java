// Stand-in for the ERP host: the key of a query: the fields that identify a row.
package com.dornemex.bos.metadata.query;

public class QueryPKInfo {
	private final QueryFieldCollection keyPropertys = new QueryFieldCollection();

	public QueryFieldCollection getKeyPropertys() {
		return keyPropertys;
	}
}
