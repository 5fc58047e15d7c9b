// Stand-in for the ERP host: the value type of a business enum.
package com.dornemex.bos.metadata.resource;

public enum BizEnumValueType {
	INTEGER, LONG, FLOAT, DOUBLE, STRING
}
