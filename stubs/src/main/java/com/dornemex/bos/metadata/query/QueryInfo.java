// Stand-in for the ERP host: the metadata of a query: name, alias, units (fields), main object and key.
package com.dornemex.bos.metadata.query;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.xml.impl.AbstractMDValue;

public abstract class QueryInfo extends AbstractMDValue {
	private QueryPKInfo queryPK;

	public abstract String getFullName();

	public abstract PropertyUnitCollection getUnits();

	public abstract SubObjectInfo getMainObject() throws BOSException;

	/** The key of the query's rows (its key fields), or null when it has none. */
	public QueryPKInfo getQueryPK() {
		return queryPK;
	}

	public void setQueryPK(QueryPKInfo queryPK) {
		this.queryPK = queryPK;
	}
}
