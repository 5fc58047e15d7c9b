// Stand-in for the ERP host: an enum value of a query row translated for display (value, name, alias).
package com.dornemex.bos.dao.query;

import java.io.Serializable;

public class BizEnumValueDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Object value;
	private final String name;
	private final String alias;

	public BizEnumValueDTO(Object value, String name, String alias) {
		this.value = value;
		this.name = name;
		this.alias = alias;
	}

	public Object getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String toString() {
		return alias;
	}
}
