// Stand-in for the ERP host: a field of a query that can be selected and filtered on.
package com.dornemex.bos.metadata.query;

import com.dornemex.bos.metadata.query.util.ConstDataType;

public class QueryFieldInfo extends PropertyUnitInfo implements com.dornemex.bos.dao.IExtendedPropertyContainer {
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

	private String displayName;
	private final java.util.Map<String, String> extendedProperties = new java.util.LinkedHashMap<String, String>();

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** A selector field belongs to the "selector" group, a filter-only field to "filter". */
	public com.dornemex.bos.metadata.query.util.FieldGroupType getGroupType() {
		return selector ? com.dornemex.bos.metadata.query.util.FieldGroupType.SELECTOR : com.dornemex.bos.metadata.query.util.FieldGroupType.FILTER;
	}

	public boolean isConfigured() {
		return "true".equalsIgnoreCase(getExtendedProperty("configured"));
	}

	public java.util.Map getExtendedProperties() {
		return extendedProperties;
	}

	public String getExtendedProperty(String key) {
		return extendedProperties.get(key);
	}

	public void setExtendedProperty(String key, String value) {
		extendedProperties.put(key, value);
	}

	public boolean containsExtendedPropertyKey(String key) {
		return extendedProperties.containsKey(key);
	}

	public ConstDataType getReturnType() {
		return returnType;
	}

	public void setReturnType(ConstDataType returnType) {
		this.returnType = returnType;
	}
}
