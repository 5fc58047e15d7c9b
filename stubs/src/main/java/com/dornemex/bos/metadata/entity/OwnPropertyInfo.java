// Stand-in for the ERP host: a property held by the entity itself; for an enum the metadata reference names it.
package com.dornemex.bos.metadata.entity;

public class OwnPropertyInfo extends PropertyInfo {
	private final DataType dataType;
	private final String metaDataRef;

	public OwnPropertyInfo(String name, String mappingField, DataType dataType, String metaDataRef) {
		super(name, mappingField);
		this.dataType = dataType;
		this.metaDataRef = metaDataRef;
	}

	public DataType getDataType() {
		return dataType;
	}

	public String getMetaDataRef() {
		return metaDataRef;
	}
}
