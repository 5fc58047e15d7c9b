// Stand-in for the ERP host: an object a query reads from, named within the query.
package com.dornemex.bos.metadata.query;

public class SubObjectInfo {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
