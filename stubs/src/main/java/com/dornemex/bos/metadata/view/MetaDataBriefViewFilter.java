// Stand-in for the ERP host: which nodes of a brief view to show (view name, metadata types, package prefix).
package com.dornemex.bos.metadata.view;

import com.dornemex.bos.util.BOSObjectType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MetaDataBriefViewFilter {
	private String viewName;
	private String packagePrefix;
	private String entityChainFilter;
	private final Set<BOSObjectType> types = new LinkedHashSet<BOSObjectType>();
	private final List<ExtendedPropertyFilter> extendedPropertyFilters = new ArrayList<ExtendedPropertyFilter>();

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public void setPackagePrefix(String packagePrefix) {
		this.packagePrefix = packagePrefix;
	}

	public String getPackagePrefix() {
		return packagePrefix;
	}

	public void setEntityChainFilter(String baseEntityFullName) {
		this.entityChainFilter = baseEntityFullName;
	}

	public String getEntityChainFilter() {
		return entityChainFilter;
	}

	public void addMetaDataTypeFilter(BOSObjectType type) {
		types.add(type);
	}

	public BOSObjectType[] getMetaDataTypeFilters() {
		return types.toArray(new BOSObjectType[types.size()]);
	}

	public void addExtendedPropertyFilter(ExtendedPropertyFilter filter) {
		extendedPropertyFilters.add(filter);
	}

	public List<ExtendedPropertyFilter> getExtendedPropertyFilters() {
		return extendedPropertyFilters;
	}
}
