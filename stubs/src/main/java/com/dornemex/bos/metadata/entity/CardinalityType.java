// Stand-in for the ERP host: how many objects stand on one side of a relationship.
package com.dornemex.bos.metadata.entity;

public enum CardinalityType {
	ONE, ZERO_OR_ONE, ONE_OR_MANY, ZERO_OR_MANY;

	/** True when the side may be empty (0..1 or 0..n). */
	public boolean isZeroToOneORMany() {
		return this == ZERO_OR_ONE || this == ZERO_OR_MANY;
	}
}
