// Stand-in for the ERP host: the key of a metadata object (its full name).
package com.dornemex.bos.metadata;

public interface IMetaDataPK {
	String getFullName();
}
