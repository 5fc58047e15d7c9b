// Stand-in for the ERP host: the kinds of metadata objects, each a type code.
package com.dornemex.bos.metadata;

import com.dornemex.bos.util.BOSObjectType;

public class MetaDataTypeList {
	public static final BOSObjectType ENTITY = BOSObjectType.create("0000E001");
	public static final BOSObjectType FACADE = BOSObjectType.create("0000E002");
	public static final BOSObjectType UIOBJECT = BOSObjectType.create("0000E003");
	public static final BOSObjectType DATATABLE = BOSObjectType.create("0000E004");
	public static final BOSObjectType JOINQUERY = BOSObjectType.create("0000E005");
	public static final BOSObjectType FUNCTION = BOSObjectType.create("0000E006");
	public static final BOSObjectType PACKAGE = BOSObjectType.create("0000E007");
	public static final BOSObjectType UNIONQUERY = BOSObjectType.create("0000E008");
	public static final BOSObjectType BIZENUM = BOSObjectType.create("0000E009");
}
