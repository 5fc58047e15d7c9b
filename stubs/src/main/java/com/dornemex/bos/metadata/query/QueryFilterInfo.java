// Stand-in for the ERP host: the filter of a query: conditions and the formula joining them.
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.List;

public class QueryFilterInfo {
	private final List<QueryFilterItemInfo> filterItems = new ArrayList<QueryFilterItemInfo>();
	private String formulaString;

	public QueryFilterInfo(JoinQueryInfo query) {
	}

	public List<QueryFilterItemInfo> getFilterItems() {
		return filterItems;
	}

	public String getFormulaString() {
		return formulaString;
	}

	public void setFormulaString(String formulaString) {
		this.formulaString = formulaString;
	}
}
