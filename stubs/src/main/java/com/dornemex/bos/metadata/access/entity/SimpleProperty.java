// Stand-in for the ERP host: a property as metadata access gives it: name, data type, referenced class.
package com.dornemex.bos.metadata.access.entity;

import com.dornemex.bos.metadata.entity.DataType;

public class SimpleProperty {
	private final String name;
	private final DataType dataType;
	private final String refTypeInfo;

	public SimpleProperty(String name, DataType dataType, String refTypeInfo) {
		this.name = name;
		this.dataType = dataType;
		this.refTypeInfo = refTypeInfo;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

	public String getRefTypeInfo() {
		return refTypeInfo;
	}
}
