// Stand-in for the ERP host: a query over an entity and the entities joined to it. A query given a name at
// run time is known to the host metadata by its full name (the latest 200 are kept).
package com.dornemex.bos.metadata.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoinQueryInfo extends QueryInfo {
	private static final Map<String, JoinQueryInfo> NAMED = Collections.synchronizedMap(new LinkedHashMap<String, JoinQueryInfo>() {
		private static final long serialVersionUID = 1L;

		protected boolean removeEldestEntry(Map.Entry<String, JoinQueryInfo> eldest) {
			return size() > 200;
		}
	});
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
		NAMED.put(getFullName(), this);
	}

	/** The query named so at run time, or null. */
	public static JoinQueryInfo getNamed(String fullName) {
		return NAMED.get(fullName);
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

	/** The first sub-object is the main object. */
	public SubObjectInfo getMainObject() {
		return subObjects.get(0);
	}

	public String getName() {
		return name;
	}

	public String getPackage() {
		return packageName;
	}

	public String getNewJoinName() {
		return "join" + joinCount++;
	}

	public String getNewUnitName() {
		return "unit" + unitCount++;
	}
}
