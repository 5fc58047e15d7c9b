// Stand-in for the ERP host: the kind of a join.
package com.dornemex.bos.metadata.query.util;

public enum JoinType {
	LEFTJOIN("LEFT JOIN"), INNERJOIN("INNER JOIN");

	private final String sql;

	JoinType(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
