// Stand-in for the ERP host: what to read of an entity: its type and the property names ("*" for all).
package com.dornemex.bos.metadata.access.entity;

import com.dornemex.bos.util.BOSObjectType;

public class EntitySelect {
	private final BOSObjectType type;
	private final PropertySelect propertySelect = new PropertySelect();

	public EntitySelect(BOSObjectType type) {
		this.type = type;
	}

	public PropertySelect propertySelect() {
		return propertySelect;
	}

	public BOSObjectType getType() {
		return type;
	}

	public String[] getPropertyNames() {
		return propertySelect.names;
	}

	public static class PropertySelect {
		private String[] names = { "*" };

		public void select(String[] names, String[] attributes) {
			this.names = names;
		}
	}
}
