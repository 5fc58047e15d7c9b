// Stand-in for the ERP host: a property that links to another entity (an entry collection or a reference).
package com.dornemex.bos.metadata.entity;

public class LinkPropertyInfo extends PropertyInfo {
	private final RelationshipInfo relationship;

	public LinkPropertyInfo(String name, String mappingField, RelationshipInfo relationship) {
		super(name, mappingField);
		this.relationship = relationship;
	}

	public RelationshipInfo getRelationship() {
		return relationship;
	}
}
