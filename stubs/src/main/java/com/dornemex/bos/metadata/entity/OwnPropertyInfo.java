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

	private int length;
	private int precision;
	private int decimalDigits;
	private boolean multilingual;
	private boolean nullable = true;

	/** Column size, precision and scale, multilingual and nullable flags, as the metadata rows give them. */
	public void setColumn(int length, int precision, int decimalDigits, boolean multilingual, boolean nullable) {
		this.length = length;
		this.precision = precision;
		this.decimalDigits = decimalDigits;
		this.multilingual = multilingual;
		this.nullable = nullable;
	}

	public int getLength() {
		return length;
	}

	public int getPrecision() {
		return precision;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public boolean isMultilingual() {
		return multilingual;
	}

	public boolean isNullable() {
		return nullable;
	}
}
