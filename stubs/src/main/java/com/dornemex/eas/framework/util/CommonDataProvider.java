// Stand-in for the ERP host: the data provider of a print template over the given bills (ids) and,
// optionally, the template's query.
package com.dornemex.eas.framework.util;

import com.dornemex.bos.metadata.IMetaDataPK;

import java.util.List;

public class CommonDataProvider {
	private final List idList;
	private final IMetaDataPK query;

	public CommonDataProvider(List idList, IMetaDataPK query) {
		this.idList = idList;
		this.query = query;
	}

	public List getIdList() {
		return idList;
	}

	public IMetaDataPK getQuery() {
		return query;
	}
}
