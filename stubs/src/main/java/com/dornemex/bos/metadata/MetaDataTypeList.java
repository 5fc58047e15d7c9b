// Stand-in for the ERP host: the kinds of metadata objects.
package com.dornemex.bos.metadata;

public class MetaDataTypeList {
	public static final String ENTITY = "entity";
}
