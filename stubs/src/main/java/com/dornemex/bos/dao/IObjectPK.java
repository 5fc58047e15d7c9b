// Stand-in for the ERP host: primary key of a host object; toString() gives the key value.
package com.dornemex.bos.dao;

public interface IObjectPK {

	/** The value of a key field; a host key has the one field "id", its text. */
	default Object getKeyValue(String key) {
		return toString();
	}
}
