// Stand-in for the ERP host: a unit's reference to a property of a sub-entity.
package com.dornemex.bos.metadata.query;

import com.dornemex.bos.metadata.entity.PropertyInfo;

public class PropertyRefInfo {
	private final SubEntityInfo subEntity;
	private final PropertyInfo refProperty;

	public PropertyRefInfo(PropertyUnitInfo unit, SubEntityInfo subEntity, PropertyInfo refProperty) {
		this.subEntity = subEntity;
		this.refProperty = refProperty;
	}

	public SubEntityInfo getSubEntity() {
		return subEntity;
	}

	public PropertyInfo getRefProperty() {
		return refProperty;
	}
}
