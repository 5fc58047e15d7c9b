// Stand-in for the ERP host: the metadata of a business enum: its name and value type.
package com.dornemex.bos.metadata.resource;

public class BizEnumInfo {
	private final String fullName;
	private final BizEnumValueType dataType;

	public BizEnumInfo(String fullName, BizEnumValueType dataType) {
		this.fullName = fullName;
		this.dataType = dataType;
	}

	public String getFullName() {
		return fullName;
	}

	public Object getDataType() {
		return dataType;
	}
}
