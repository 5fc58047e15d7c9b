// Stand-in for the ERP host: the direction of a sort item.
package com.dornemex.bos.metadata.data;

public enum SortType {
	ASCEND("ASC"), DESCEND("DESC");

	private final String sql;

	SortType(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	/** ASCEND or DESCEND by name, also "ASC"/"DESC"; null for any other text. */
	public static SortType getEnum(String name) {
		for (SortType t : values())
			if (t.name().equalsIgnoreCase(name) || t.sql.equalsIgnoreCase(name))
				return t;
		return null;
	}
}
