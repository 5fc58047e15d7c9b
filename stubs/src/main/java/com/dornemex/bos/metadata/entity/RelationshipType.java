// Stand-in for the ERP host: the kind of a relationship (a reference, or entries composed into their bill).
package com.dornemex.bos.metadata.entity;

public enum RelationshipType {
	ASSOCIATION, COMPOSITION
}
