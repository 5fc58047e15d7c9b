// Stand-in for the ERP host: an object a query reads from, named within the query.
package com.dornemex.bos.metadata.query;

public class SubObjectInfo {
	private String name;

	/** An attribute of the object by name ("name"; "entityRef" for an entity); null for others. */
	public Object get(String key) {
		return "name".equals(key) ? name : null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
