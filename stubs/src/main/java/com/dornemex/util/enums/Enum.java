// Stand-in for the ERP host: base of the business enums: each item has a name and a display alias.
package com.dornemex.util.enums;

import java.io.Serializable;
import java.util.Locale;

public abstract class Enum implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String alias;

	protected Enum(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getAlias(Locale locale) {
		return alias;
	}

	public String toString() {
		return name;
	}
}
