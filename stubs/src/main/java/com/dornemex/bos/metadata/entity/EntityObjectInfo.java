// Stand-in for the ERP host: the metadata of an entity: type, full name, value class, business factory, table
// and properties. A property row with a supplier type is a link; the others are own properties.
package com.dornemex.bos.metadata.entity;

import com.dornemex.bos.util.BOSObjectType;

import java.util.ArrayList;
import java.util.List;

public class EntityObjectInfo {
	private final BOSObjectType type;
	private final String fullName;
	private final String objectValueClass;
	private final String businessImplFactory;
	private final String table;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
	private final List<String> refTypes = new ArrayList<String>();

	public EntityObjectInfo(BOSObjectType type, String fullName, String objectValueClass, String businessImplFactory, String table) {
		this.type = type;
		this.fullName = fullName;
		this.objectValueClass = objectValueClass;
		this.businessImplFactory = businessImplFactory;
		this.table = table;
	}

	public void addProperty(String name, String dataType, String refType, String column, String supplier) {
		properties.add(supplier != null ? new LinkPropertyInfo(name, column, new RelationshipInfo(type, BOSObjectType.create(supplier), name))
				: new OwnPropertyInfo(name, column, DataType.valueOf(dataType), refType));
		refTypes.add(refType);
	}

	public BOSObjectType getType() {
		return type;
	}

	public String getFullName() {
		return fullName;
	}

	public String getObjectValueClass() {
		return objectValueClass;
	}

	public String getBusinessImplFactory() {
		return businessImplFactory;
	}

	public String getTable() {
		return table;
	}

	public boolean isDynamic() {
		return false;
	}

	public List<PropertyInfo> getPropertyList() {
		return properties;
	}

	/** The class a property holds (value, collection or enum class), as the metadata names it. */
	public String getRefType(PropertyInfo p) {
		return refTypes.get(properties.indexOf(p));
	}

	public PropertyInfo getPropertyByName(String name) {
		for (PropertyInfo p : properties)
			if (p.getName().equals(name))
				return p;
		return null;
	}

	public PropertyInfo getPropertyByNameRuntime(String name) {
		for (PropertyInfo p : properties)
			if (p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	/** The last part of the full name. */
	public String getName() {
		return fullName.substring(fullName.lastIndexOf('.') + 1);
	}

	public PropertyCollection getPropertiesRuntime() {
		return new PropertyCollection(properties);
	}

	public PropertyCollection getInheritedNoDuplicatedProperties() {
		return new PropertyCollection(properties);
	}
}
