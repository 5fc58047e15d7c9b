// Stand-in for the ERP host: the selected properties of an entity.
package com.dornemex.bos.metadata.access.entity;

import com.dornemex.bos.metadata.entity.DataType;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.OwnPropertyInfo;
import com.dornemex.bos.metadata.entity.PropertyInfo;

import java.util.Arrays;
import java.util.List;

public class SimpleEntity {
	private final SimplePropertyCollection properties = new SimplePropertyCollection();

	public SimpleEntity(EntityObjectInfo entity, String[] names) {
		List<String> wanted = Arrays.asList(names);
		for (PropertyInfo p : entity.getPropertyList()) {
			if (!wanted.contains("*") && !wanted.contains(p.getName()))
				continue;
			DataType t = p instanceof OwnPropertyInfo ? ((OwnPropertyInfo) p).getDataType() : DataType.OBJECTVALUE;
			String ref = entity.getRefType(p);
			// a link without a class of its own holds a value of the linked entity's class
			if (ref == null && p instanceof com.dornemex.bos.metadata.entity.LinkPropertyInfo) {
				EntityObjectInfo supplier = ((com.dornemex.bos.metadata.entity.LinkPropertyInfo) p).getRelationship().getSupplierObject();
				ref = supplier == null ? null : supplier.getObjectValueClass();
			}
			properties.add(new SimpleProperty(p.getName(), t, ref));
		}
	}

	public SimplePropertyCollection properties() {
		return properties;
	}

	public SimpleProperty property(String name) {
		for (int i = 0; i < properties.size(); i++)
			if (properties.get(i).getName().equals(name))
				return properties.get(i);
		return null;
	}
}
