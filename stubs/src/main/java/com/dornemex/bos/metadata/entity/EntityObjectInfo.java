// Stand-in for the ERP host: the metadata of an entity: type, full name, value class, business factory, table
// and properties. A property row with a supplier type is a link; the others are own properties.
package com.dornemex.bos.metadata.entity;

import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.util.BOSObjectType;

import java.util.ArrayList;
import java.util.List;

public class EntityObjectInfo extends com.dornemex.bos.dao.xml.impl.AbstractMDValue {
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

	public com.dornemex.bos.metadata.data.TableInfo getTable() {
		return table == null ? null : new com.dornemex.bos.metadata.data.TableInfo(table);
	}

	private BOSObjectType baseType;
	private String bizUnitPK;

	public void setBaseType(BOSObjectType baseType) {
		this.baseType = baseType;
	}

	public void setBizUnitPK(String bizUnitPK) {
		this.bizUnitPK = bizUnitPK;
	}

	/** The entity this one extends, or null. */
	public EntityObjectInfo getBaseEntity() {
		return baseType == null ? null : MetaDataLoaderFactory.getMetaDataLoader(null).getEntity(baseType);
	}

	public String getBizUnitPK() {
		return bizUnitPK;
	}

	public BOSObjectType getBOSType() {
		return type;
	}

	/** The package: the full name without its last part. */
	public String getPackage() {
		int i = fullName.lastIndexOf('.');
		return i < 0 ? null : fullName.substring(0, i);
	}

	/** The properties the entity declares itself. */
	public PropertyCollection getEntityProperties() {
		return new PropertyCollection(properties);
	}

	public PropertyCollection getProperties() {
		return new PropertyCollection(properties);
	}

	/** Each link property of the entity with the entity it links to. */
	public static java.util.Hashtable getChildEntities(EntityObjectInfo entity) {
		java.util.Hashtable children = new java.util.Hashtable();
		for (PropertyInfo p : entity.properties)
			if (p instanceof LinkPropertyInfo) {
				EntityObjectInfo child = ((LinkPropertyInfo) p).getRelationship().getSupplierObject();
				if (child != null)
					children.put(p, child);
			}
		return children;
	}

	public boolean equals(Object o) {
		return o instanceof EntityObjectInfo && type.equals(((EntityObjectInfo) o).type);
	}

	public int hashCode() {
		return type.hashCode();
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

	public String getAlias(java.util.Locale locale) {
		return getAlias();
	}
}
