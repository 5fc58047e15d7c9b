// Stand-in for the ERP host: the relationship behind a link property, from the entity holding the link (client)
// to the linked entity (supplier). A link with a column is a reference: the client's column holds
// the supplier's id (many to 0..1). A link without one is a collection of entries: the supplier
// links back to the client by its own column (composition, 1 to 0..n).
package com.dornemex.bos.metadata.entity;

import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.util.BOSObjectType;

public class RelationshipInfo {
	private final BOSObjectType clientType;
	private final BOSObjectType supplierType;
	private final String linkName;

	public RelationshipInfo(BOSObjectType clientType, BOSObjectType supplierType, String linkName) {
		this.clientType = clientType;
		this.supplierType = supplierType;
		this.linkName = linkName;
	}

	public EntityObjectInfo getSupplierObject() {
		return MetaDataLoaderFactory.getMetaDataLoader(null).getEntity(supplierType);
	}

	public EntityObjectInfo getClientObject() {
		return MetaDataLoaderFactory.getMetaDataLoader(null).getEntity(clientType);
	}

	private boolean isReference() {
		return getClientObject().getPropertyByName(linkName).getMappingField() != null;
	}

	public RelationshipType getType() {
		return isReference() ? RelationshipType.ASSOCIATION : RelationshipType.COMPOSITION;
	}

	public CardinalityType getClientCardinality() {
		return isReference() ? CardinalityType.ZERO_OR_MANY : CardinalityType.ONE;
	}

	public CardinalityType getSupplierCardinality() {
		return isReference() ? CardinalityType.ZERO_OR_ONE : CardinalityType.ZERO_OR_MANY;
	}

	/** True when the relationship is walked from the supplier back to the client. */
	public boolean isReverseLink(EntityObjectInfo parent) {
		return !parent.getType().equals(clientType);
	}

	public EntityObjectInfo getChildObject(EntityObjectInfo parent) {
		return isReverseLink(parent) ? getClientObject() : getSupplierObject();
	}

	public CardinalityType getChildCardinality(EntityObjectInfo parent) {
		return isReverseLink(parent) ? getClientCardinality() : getSupplierCardinality();
	}

	/** The property of the given side that the join compares. */
	public PropertyInfo getParentProperty(EntityObjectInfo side) {
		boolean client = side.getType().equals(clientType);
		if (isReference())
			return client ? side.getPropertyByName(linkName) : side.getPropertyByName("id");
		if (client)
			return side.getPropertyByName("id");
		for (PropertyInfo p : side.getPropertyList())
			if (p instanceof LinkPropertyInfo && p.getMappingField() != null
					&& ((LinkPropertyInfo) p).getRelationship().supplierType.equals(clientType))
				return p;
		return null;
	}
}
