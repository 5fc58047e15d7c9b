// Stand-in for the ERP host: the key of a metadata object by full name (e.g. com.dornemex.eas.demo.app.DemoBill).
package com.dornemex.bos.metadata;

public class MetaDataPK implements IMetaDataPK {
	private final String fullName;

	public MetaDataPK(String fullName) {
		this.fullName = fullName;
	}

	public static MetaDataPK create(String fullName) {
		return new MetaDataPK(fullName);
	}

	public String getFullName() {
		return fullName;
	}

	public String toString() {
		return fullName;
	}
}
