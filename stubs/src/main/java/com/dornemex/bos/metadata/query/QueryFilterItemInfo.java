// Stand-in for the ERP host: a condition of a query filter on a query field.
package com.dornemex.bos.metadata.query;

import com.dornemex.bos.metadata.query.util.CompareType;

public class QueryFilterItemInfo {
	private CompareType compareType;
	private QueryFieldInfo queryField;
	private Object compareValue;

	public QueryFilterItemInfo(QueryFilterInfo filter) {
	}

	public CompareType getCompareType() {
		return compareType;
	}

	public void setCompareType(CompareType compareType) {
		this.compareType = compareType;
	}

	public QueryFieldInfo getQueryField() {
		return queryField;
	}

	public void setQueryField(QueryFieldInfo queryField) {
		this.queryField = queryField;
	}

	public Object getCompareValue() {
		return compareValue;
	}

	public void setCompareValue(Object compareValue) {
		this.compareValue = compareValue;
	}
}
