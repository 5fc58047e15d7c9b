// Stand-in for the ERP host: a query over an entity and the entities joined to it.
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.List;

public class JoinQueryInfo {
	private String packageName;
	private String name;
	private final List<SubObjectInfo> subObjects = new ArrayList<SubObjectInfo>();
	private final PropertyUnitCollection units = new PropertyUnitCollection();
	private final List<JoinInfo> joins = new ArrayList<JoinInfo>();
	private QueryFilterInfo defaultFilter;
	private int joinCount;
	private int unitCount;

	public void setPackage(String packageName) {
		this.packageName = packageName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return packageName + "." + name;
	}

	public List<SubObjectInfo> getSubObjects() {
		return subObjects;
	}

	public PropertyUnitCollection getUnits() {
		return units;
	}

	public List<JoinInfo> getJoins() {
		return joins;
	}

	public QueryFilterInfo getDefaultFilter() {
		return defaultFilter;
	}

	public void setDefaultFilter(QueryFilterInfo defaultFilter) {
		this.defaultFilter = defaultFilter;
	}

	public String getNewJoinName() {
		return "join" + joinCount++;
	}

	public String getNewUnitName() {
		return "unit" + unitCount++;
	}
}
