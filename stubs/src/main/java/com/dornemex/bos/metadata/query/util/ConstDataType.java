// Stand-in for the ERP host: the type a query field returns.
package com.dornemex.bos.metadata.query.util;

public enum ConstDataType {
	INT, NUMBER, STRING, OBJECT
}
