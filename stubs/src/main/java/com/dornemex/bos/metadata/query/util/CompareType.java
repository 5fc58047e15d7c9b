// Stand-in for the ERP host: how a filter condition compares a field with its value.
package com.dornemex.bos.metadata.query.util;

public enum CompareType {
	EQUALS("="), NOTEQUALS("<>"), GREATER(">"), GREATER_EQUALS(">="), LESS("<"), LESS_EQUALS("<="), LIKE("LIKE");

	private final String operator;

	CompareType(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return operator;
	}
}
