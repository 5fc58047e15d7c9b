// Stand-in for the ERP host: the data types of entity properties, with the Java type that holds each.
package com.dornemex.bos.metadata.entity;

public enum DataType {
	STRING("java.lang.String"), INTEGER("java.lang.Integer"), LONG("java.lang.Long"), FLOAT("java.lang.Float"),
	DOUBLE("java.lang.Double"), BOOLEAN("java.lang.Boolean"), BIGDECIMAL("java.math.BigDecimal"),
	DATE("java.util.Date"), TIMESTAMP("java.sql.Timestamp"), BOSUUID("com.dornemex.bos.util.BOSUuid"),
	OBJECTVALUE(null), ENUM(null);

	private final String javaTypeName;

	DataType(String javaTypeName) {
		this.javaTypeName = javaTypeName;
	}

	public String getJavaTypeName() {
		return javaTypeName;
	}
}
