// Stand-in for the ERP host: a sub query of a union query, with its attributes (e.g. unionType).
package com.dornemex.bos.metadata.query;

import java.util.HashMap;
import java.util.Map;

public class SubQueryInfo extends SubObjectInfo {
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final QueryInfo queryRef;

	public SubQueryInfo(QueryInfo queryRef) {
		this.queryRef = queryRef;
	}

	public Object get(String key) {
		return attributes.get(key);
	}

	public void put(String key, Object value) {
		attributes.put(key, value);
	}

	public QueryInfo getQueryRef() {
		return queryRef;
	}
}
