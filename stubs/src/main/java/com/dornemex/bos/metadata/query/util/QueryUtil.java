// Stand-in for the ERP host: helpers over a join query.
package com.dornemex.bos.metadata.query.util;

import com.dornemex.bos.metadata.query.JoinQueryInfo;
import com.dornemex.bos.metadata.query.SubObjectInfo;

public class QueryUtil {
	/** The first sub-object of the query is its main object. */
	public static SubObjectInfo getMainObject(JoinQueryInfo query) {
		return query.getSubObjects().get(0);
	}
}
