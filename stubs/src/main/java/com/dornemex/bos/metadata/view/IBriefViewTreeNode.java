// Stand-in for the ERP host: a node of a metadata brief view (a package folder or a metadata object).
package com.dornemex.bos.metadata.view;

import com.dornemex.bos.util.BOSObjectType;

public interface IBriefViewTreeNode {
	String getAlias();

	/** The business object type of an entity node, else null. */
	BOSObjectType getBOType();

	String getFullName();

	/** The metadata type (MetaDataTypeList) of the node. */
	BOSObjectType getMetaDataType();

	boolean isLeaf();

	int getChildCount();

	Object getChildAt(int index);
}
