// Stand-in for the ERP host: the table an entity is stored in.
package com.dornemex.bos.metadata.data;

public class TableInfo {
	private final String name;

	public TableInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
