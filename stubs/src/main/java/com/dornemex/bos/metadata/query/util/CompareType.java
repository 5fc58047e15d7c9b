// Stand-in for the ERP host: how a filter condition compares a field with its value.
package com.dornemex.bos.metadata.query.util;

public enum CompareType {
	EQUALS("="), NOTEQUALS("<>"), GREATER(">"), GREATER_EQUALS(">="), LESS("<"), LESS_EQUALS("<="), LIKE("LIKE"), INCLUDE("IN"), INNER("IN"), IS("IS");

	private final String operator;

	CompareType(String operator) {
		this.operator = operator;
	}

	/** The type of an operator ("=", "like", ...) or of a name ("EQUALS", "like"); null for neither. */
	public static CompareType getEnum(String text) {
		for (CompareType t : values())
			if (t.operator.equalsIgnoreCase(text) || t.name().equalsIgnoreCase(text))
				return t;
		return null;
	}

	public String getOperator() {
		return operator;
	}
}
