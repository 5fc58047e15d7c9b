// Stand-in for the ERP host: a business enum whose items carry a double value.
package com.dornemex.util.enums;

public abstract class DoubleEnum extends Enum {
	private static final long serialVersionUID = 1L;
	private final double value;

	protected DoubleEnum(String name, String alias, double value) {
		super(name, alias);
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
