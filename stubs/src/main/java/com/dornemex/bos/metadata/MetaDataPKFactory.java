// Stand-in for the ERP host: makes a metadata key from a full name.
package com.dornemex.bos.metadata;

public class MetaDataPKFactory {
	public static IMetaDataPK getMetaDataPK(String fullName) {
		return new MetaDataPK(fullName);
	}
}
