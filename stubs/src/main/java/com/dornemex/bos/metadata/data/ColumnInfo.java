// Stand-in for the ERP host: a column of a table that a property maps to.
package com.dornemex.bos.metadata.data;

public class ColumnInfo {
	private final String name;

	public ColumnInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
