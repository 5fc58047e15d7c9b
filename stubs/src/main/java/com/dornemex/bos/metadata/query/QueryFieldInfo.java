// Stand-in for the ERP host: a field of a query that can be selected and filtered on.
package com.dornemex.bos.metadata.query;

import com.dornemex.bos.metadata.query.util.ConstDataType;

public class QueryFieldInfo extends PropertyUnitInfo {
	private boolean selector;
	private boolean filter;
	private ConstDataType returnType;

	public QueryFieldInfo(JoinQueryInfo query) {
		super(query);
	}

	public boolean isSelector() {
		return selector;
	}

	public void setIsSelector(boolean selector) {
		this.selector = selector;
	}

	public void setIsFilter(boolean filter) {
		this.filter = filter;
	}

	public ConstDataType getReturnType() {
		return returnType;
	}

	public void setReturnType(ConstDataType returnType) {
		this.returnType = returnType;
	}
}
