/*
 * Translates an entity view, made of selected property paths and a filter, into a join query over
 * the entity metadata, and from that into SQL. getQueryByEntityView first adds the main
 * sub-entity. It then calls addChildentity for each dotted path, adding one join per link segment,
 * and addPropertyFiled for each selected or filtered property, adding one query field. Two maps
 * carry state through these calls: sub-entities keyed by their link path, and query fields keyed
 * by the full property path, which the filter step reuses. getSQLByEntityView only runs the query
 * builder and hands its result to QuerySqlAccess.
 */
package com.dornemex.bos.dao.ormapping.impl;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.DataAccessException;
import com.dornemex.bos.metadata.IMetaDataLoader;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPKFactory;
import com.dornemex.bos.metadata.entity.CardinalityType;
import com.dornemex.bos.metadata.entity.DataType;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemCollection;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.entity.OwnPropertyInfo;
import com.dornemex.bos.metadata.entity.PropertyCollection;
import com.dornemex.bos.metadata.entity.PropertyInfo;
import com.dornemex.bos.metadata.entity.RelationshipInfo;
import com.dornemex.bos.metadata.entity.RelationshipType;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.metadata.entity.SelectorItemInfo;
import com.dornemex.bos.metadata.query.JoinInfo;
import com.dornemex.bos.metadata.query.JoinItemCollection;
import com.dornemex.bos.metadata.query.JoinItemInfo;
import com.dornemex.bos.metadata.query.JoinQueryInfo;
import com.dornemex.bos.metadata.query.PropertyRefInfo;
import com.dornemex.bos.metadata.query.PropertyUnitCollection;
import com.dornemex.bos.metadata.query.PropertyUnitInfo;
import com.dornemex.bos.metadata.query.QueryFieldInfo;
import com.dornemex.bos.metadata.query.QueryFilterInfo;
import com.dornemex.bos.metadata.query.QueryFilterItemInfo;
import com.dornemex.bos.metadata.query.SubEntityInfo;
import com.dornemex.bos.metadata.query.SubObjectInfo;
import com.dornemex.bos.metadata.query.util.ConstDataType;
import com.dornemex.bos.metadata.query.util.JoinType;
import com.dornemex.bos.metadata.query.util.QuerySqlAccess;
import com.dornemex.bos.metadata.query.util.QueryUtil;
import com.dornemex.bos.metadata.resource.BizEnumInfo;
import com.dornemex.bos.metadata.resource.BizEnumValueType;
import com.dornemex.bos.util.BOSObjectType;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers with no shared state; every working map lives only for one getQueryByEntityView
 * call.
 */
public class ORMappingUtils {

	/**
	 * Returns null when either argument is null. An unknown bosType raises a plain
	 * RuntimeException before the try block, so it is not wrapped; any exception after that,
	 * including the join errors from addChildentity, comes out as DataAccessException.
	 */
	public static JoinQueryInfo getQueryByEntityView(BOSObjectType bosType,
			EntityViewInfo view, Context ctx) throws DataAccessException {
		if (view == null || bosType == null)
			return null;
		IMetaDataLoader loader = MetaDataLoaderFactory
				.getLocalMetaDataLoader(ctx);
		EntityObjectInfo parentBo = loader.getEntity(bosType);
		if (parentBo == null) {
			throw new RuntimeException("can't find entity by bostype "
					+ bosType);
		}
		try {
			JoinQueryInfo mainjoinquery = new JoinQueryInfo();
			mainjoinquery.setPackage("com.dornemex.bos.custom");
			// The query name is the entity name followed by the entity object's hash code, under a
			// fixed package.
			mainjoinquery.setName(parentBo.getName() + parentBo.hashCode());
			SubEntityInfo parentSub = new SubEntityInfo(mainjoinquery,
					parentBo);
			mainjoinquery.getSubObjects().add(parentSub);
			// includeSubEntityMap maps a link path such as "creator.person" to its joined
			// sub-entity; selectedKeys records the full prefix path of each key whose joins are
			// done.
			Map<String, SubEntityInfo> includeSubEntityMap = new HashMap<String, SubEntityInfo>();
			Map<String, Boolean> selectedKeys = new HashMap<String, Boolean>();
			SelectorItemCollection selectorCol = view.getSelector();
			// First pass handles dotted keys only, so every join exists before any field is added;
			// the second pass looks sub-entities up by path and relies on this.
			if (selectorCol != null && selectorCol.size() > 0) {
				for (int i = 0; i < selectorCol.size(); i++) {
					SelectorItemInfo selectItem = selectorCol.get(i);
					String selectKey = selectItem.getPropertyName();
					if (selectKey.indexOf('.') > 0) {
						if (!selectedKeys.containsKey(selectKey)) {
							addChildentity(mainjoinquery, parentSub,
									parentBo, selectKey, selectedKeys,
									includeSubEntityMap, 0);
						}
					}
				}
			}
			Map<String, QueryFieldInfo> includeFiledMap = new HashMap<String, QueryFieldInfo>();
			// addPropertyFiled compares each field's sub-entity name against this to choose
			// between a bare and a prefixed field name.
			String mainObjectName = QueryUtil
					.getMainObject(mainjoinquery).getName();
			PropertyUnitCollection unitColleciton = mainjoinquery.getUnits();
			SelectorItemCollection selectorCol1 = view.getSelector();
			if (selectorCol1 != null && selectorCol1.size() > 0) {
				for (int i = 0; i < selectorCol1.size(); i++) {
					SelectorItemInfo selectItem = selectorCol1.get(i);
					String selectKey = selectItem.getPropertyName();
					// A key without a dot names a property of the main entity. A name not found
					// there gives a null PropertyInfo, which addPropertyFiled ignores, so the key
					// is dropped without error.
					if (selectKey.indexOf('.') < 0) {
						PropertyInfo propertyInfo = getPropertyInfo(
								parentBo, selectKey);
						addPropertyFiled(loader, parentBo, mainjoinquery,
								mainObjectName, propertyInfo, parentSub,
								unitColleciton, includeFiledMap, selectKey);
					} else {
						// For "creator.person.name" the sub-entity is looked up under
						// "creator.person" and the property "name" is read from that entity.
						String[] selectKeyArray = selectKey.split("\\.");
						SubObjectInfo subObject = includeSubEntityMap
								.get(getPreFromSelectKey(selectKey));
						EntityObjectInfo subEntity = ((SubEntityInfo) subObject)
								.getEntityRef();
						PropertyInfo propertyInfo = getPropertyInfo(
								subEntity,
								selectKeyArray[selectKeyArray.length - 1]);
						addPropertyFiled(loader, subEntity, mainjoinquery,
								mainObjectName, propertyInfo,
								(SubEntityInfo) subObject, unitColleciton,
								includeFiledMap, selectKey);
					}
				}
			}
			// The default filter is installed even when the view has no filter, and then stays
			// empty.
			QueryFilterInfo filter = new QueryFilterInfo(mainjoinquery);
			mainjoinquery.setDefaultFilter(filter);
			FilterInfo filterview = view.getFilter();
			if (filterview != null && filterview.getFilterItems() != null) {
				FilterItemCollection filterviewcol = filterview
						.getFilterItems();
				for (int i = 0; i < filterviewcol.size(); i++) {
					FilterItemInfo filerviewitem = filterviewcol.get(i);
					QueryFilterItemInfo filterInfo = new QueryFilterItemInfo(
							filter);
					filterInfo.setCompareType(filerviewitem.getCompareType());
					// A filter on an unselected property gets its own query field, kept out of
					// the selection.
					String filterKey = filerviewitem.getPropertyName();
					if (!includeFiledMap.containsKey(filterKey)) {
						SubEntityInfo filterSub = parentSub;
						EntityObjectInfo filterBo = parentBo;
						String[] filterKeyArray = filterKey.split("\\.");
						// Dotted filter keys are joined here too; addChildentity returns at once
						// if a selector already joined the same path.
						if (filterKey.indexOf('.') > 0) {
							addChildentity(mainjoinquery, parentSub, parentBo,
									filterKey, selectedKeys, includeSubEntityMap, 0);
							filterSub = includeSubEntityMap
									.get(getPreFromSelectKey(filterKey));
							filterBo = filterSub.getEntityRef();
						}
						addPropertyFiled(loader, filterBo, mainjoinquery,
								mainObjectName, getPropertyInfo(filterBo,
										filterKeyArray[filterKeyArray.length - 1]),
								filterSub, unitColleciton, includeFiledMap, filterKey);
						// The null check covers properties addPropertyFiled skipped (not found,
						// not an own property, or without a mapping field); such a filter item
						// then gets a null query field.
						if (includeFiledMap.get(filterKey) != null) {
							includeFiledMap.get(filterKey).setIsSelector(false);
						}
					}
					filterInfo.setQueryField(includeFiledMap.get(filterKey));
					filterInfo.setCompareValue(filerviewitem.getCompareValue());
					filter.getFilterItems().add(filterInfo);
				}
				// The view's mask string becomes the formula that combines the filter items.
				filter.setFormulaString(filterview.getMaskString());
				return mainjoinquery;
			}
			return mainjoinquery;
		} catch (Exception sqle) {
			throw new DataAccessException(sqle);
		}
	}

	/**
	 * Returns an empty string, not null, on null arguments. A DataAccessException from the builder
	 * is caught like any other exception and wrapped once more.
	 */
	public static String getSQLByEntityView(BOSObjectType bosType,
			EntityViewInfo view, Context ctx) throws DataAccessException {
		if (view == null || bosType == null)
			return "";
		try {
			JoinQueryInfo mainjoinquery = getQueryByEntityView(bosType, view, ctx);			
			QuerySqlAccess access = new QuerySqlAccess(ctx,mainjoinquery);
			String sql = access.getSql();
			return sql;
		} catch (Exception sqle) {
			throw new DataAccessException(sqle);
		}
	}

	/**
	 * Returns every segment but the last: "a.b.c" gives "a.b".
	 */
	private static String getPreFromSelectKey(String selectKey) {
		return getPreFromSelectKey(selectKey,Integer.MAX_VALUE);
	}

	/**
	 * Joins the first depth+1 segments but never the last: for "a.b.c", depth 0 gives "a" and
	 * depth 1 or more gives "a.b". The key must contain a dot, since otherwise s stays empty and
	 * substring(0, -1) throws.
	 */
	private static String getPreFromSelectKey(String selectKey, int depth) {
		String[] selectKeyArray = selectKey.split("\\.");
		String s = "";
		for (int i = 0; i < selectKeyArray.length - 1 && i <= depth; i++) {
			s = s + selectKeyArray[i] + ".";
		}
		s = s.substring(0, s.length() - 1);
		return s;
	}

	/**
	 * Adds a query field only for an own property with a mapping field; null, link and unmapped
	 * properties add nothing. Each call adds a new field, so a repeated key replaces the map entry
	 * while the earlier field stays in the units.
	 */
	private static void addPropertyFiled(IMetaDataLoader loader, EntityObjectInfo parentBo,
			JoinQueryInfo mainjoinquery, String mainObjectName,
			PropertyInfo propertyInfo, SubEntityInfo parentSub,
			PropertyUnitCollection unitColleciton,
			Map<String, QueryFieldInfo> includeFiledMap,
			String selectKey)
			throws BOSException {
		if (propertyInfo instanceof OwnPropertyInfo) {
			if (propertyInfo.getMappingField() != null) {
				QueryFieldInfo field = new QueryFieldInfo(mainjoinquery);
				field.setIsSelector(true);
				field.setIsFilter(true);
				unitColleciton.add(field);
				includeFiledMap.put(selectKey, field);
				if (propertyInfo instanceof OwnPropertyInfo) {
					OwnPropertyInfo prop = (OwnPropertyInfo) propertyInfo;
					// Enum properties take their return type from the enum's value type: INTEGER
					// or LONG give INT, FLOAT or DOUBLE give NUMBER, STRING gives STRING; any
					// other value type, a missing enum or a missing reference leaves it unset.
					if (prop.getDataType().equals(DataType.ENUM)) {
						ConstDataType fieldType = null;
						String metadataRef = prop.getMetaDataRef();
						if (metadataRef != null) {

							IMetaDataPK pk = MetaDataPKFactory
									.getMetaDataPK(metadataRef);
							BizEnumInfo enumItem = loader.getEnum(pk);
							if (enumItem != null) {
								if (((BizEnumValueType) enumItem
										.getDataType())
										.equals(BizEnumValueType.INTEGER)
										|| ((BizEnumValueType) enumItem
												.getDataType()).equals(BizEnumValueType.LONG)) {
									fieldType = ConstDataType.INT;
								} else if (((BizEnumValueType) enumItem
										.getDataType())
										.equals(BizEnumValueType.FLOAT)
										|| ((BizEnumValueType) enumItem
												.getDataType())
												.equals(BizEnumValueType.DOUBLE)) {
									fieldType = ConstDataType.NUMBER;
								} else if (((BizEnumValueType) enumItem
										.getDataType())
										.equals(BizEnumValueType.STRING)) {
									fieldType = ConstDataType.STRING;
								}
							}
							if (fieldType != null) {
								field.setReturnType(fieldType);
							}
						}
					}
					PropertyRefInfo refInfo = new PropertyRefInfo(field,
							parentSub, prop);
					field.getPropertyRefs().add(refInfo);
					String unitName = "newUnitName";
					// Properties of the main object get the bare property name. Joined ones are
					// prefixed with the sub-entity name, which is the link path ("creator.person").
					if (mainObjectName != null
							&& mainObjectName.equals(refInfo
									.getSubEntity().getName())) {
						unitName = refInfo.getRefProperty().getName();
					} else {
						unitName = refInfo.getSubEntity().getName() + "."
								+ refInfo.getRefProperty().getName();
					}
					field.setName(unitName);
					// Any field still without a return type at this point falls back to OBJECT.
					if (field.getReturnType() == null) {
						field.setReturnType(ConstDataType.OBJECT);
					}
				}
			}
		}
	}

	/**
	 * Joins one segment of a dotted key per recursion level, depth being the index of the segment
	 * joined from parentBo. For "a.b.c" it joins "a" at depth 0 and "b" at depth 1, while "c" is
	 * the property and gets no join.
	 */
	private static void addChildentity(JoinQueryInfo mainjoinquery,
			SubEntityInfo parentSub, EntityObjectInfo parentBo,
			String selectKey, Map<String, Boolean> selectedKeys,
			Map<String, SubEntityInfo> includeSubEntityMap, int depth) {
		// When the whole prefix path is already recorded, all its joins exist.
		if (selectedKeys.containsKey(getPreFromSelectKey(selectKey))) {
			return;
		}
		String[] selectKeyArray = selectKey.split("\\.");
		// An existing sub-entity for the path up to depth is reused and the walk goes on from it,
		// so keys sharing a prefix, such as "a.b.c" and "a.d", join "a" only once.
		SubEntityInfo existingSub = includeSubEntityMap.get(getPreFromSelectKey(selectKey, depth));
		if (existingSub != null) {
			if (depth < selectKeyArray.length - 2) {
				addChildentity(mainjoinquery, existingSub,
						existingSub.getEntityRef(), selectKey, selectedKeys,
						includeSubEntityMap, depth + 1);
			}
			return;
		}
		EntityObjectInfo rightBo = null;
		PropertyInfo leftpropertyInfo = null;
		PropertyInfo rightpropertyInfo = null;
		PropertyCollection props = parentBo.getPropertiesRuntime();
		SubEntityInfo rightObjSub = null;
		JoinType joinType = JoinType.LEFTJOIN;
		
		for (int i = 0, n = props.size(); i < n; i++) {
			PropertyInfo fld = (PropertyInfo) props.get(i);
			// The matching property is cast to LinkPropertyInfo, so each segment before the last
			// must name a link property.
			if (fld.getName().equals(selectKeyArray[depth])) {
				RelationshipInfo relationinfo = ImplUtils.getRTRelation(
						parentBo, (LinkPropertyInfo) fld);
				leftpropertyInfo = relationinfo.getParentProperty(parentBo);
				rightBo = relationinfo.getChildObject(parentBo);
				rightObjSub = new SubEntityInfo(mainjoinquery, rightBo);
				rightpropertyInfo = relationinfo.getParentProperty(rightBo);
				
				CardinalityType clientCardinalityType = relationinfo.getClientCardinality();
				CardinalityType supplierCardinalityType = relationinfo.getSupplierCardinality();
				
				// Inner join when neither cardinality is zero-to-one-or-many, or for a reversed
				// composition link whose child cardinality is ONE; every other relation gets a
				// left join.
				if (!clientCardinalityType.isZeroToOneORMany() && !supplierCardinalityType.isZeroToOneORMany()) {
					joinType = JoinType.INNERJOIN;
				} else if (
						//组合关系反向时，采用内连接
						RelationshipType.COMPOSITION.equals(relationinfo.getType()) 
								&& relationinfo.isReverseLink(parentBo) 
								&& relationinfo.getChildCardinality(parentBo).equals(CardinalityType.ONE)) 
				{
					joinType = JoinType.INNERJOIN;
				} else {
					//如果一对多或多对一都可以左连接
					joinType = JoinType.LEFTJOIN;
				}
				
				// The deeper join is built before this level's join, so it enters the join list
				// first; it uses rightObjSub as its left object, and that same object is named
				// below.
				if (depth < selectKeyArray.length - 2) {
					addChildentity(mainjoinquery, rightObjSub, rightBo,
							selectKey, selectedKeys, includeSubEntityMap,
							depth + 1);
				}
				break;
			}
		}
		// Reached when no property of parentBo matches the segment.
		if (leftpropertyInfo == null || rightpropertyInfo == null) {
			throw new RuntimeException("left or right property is null ");
		}
		JoinInfo joinInfo = new JoinInfo(mainjoinquery);
		joinInfo.setName(mainjoinquery.getNewJoinName());
		joinInfo.setJoinType(joinType);
		joinInfo.setFormulaString("#0");
		joinInfo.setLeftObject(parentSub);
		// The path up to depth both names the sub-entity and keys it in the map, e.g. depth 1 of
		// "a.b.c" gives "a.b".
		String path = getPreFromSelectKey(selectKey,depth);
		includeSubEntityMap.put(path, rightObjSub);
		rightObjSub.setName(path);
		joinInfo.setRightObject(rightObjSub);
		// A single join item equates the left property on parentSub with the right property on the
		// new sub-entity, each through a freshly named unit that is also added to the query's
		// units.
		JoinItemInfo item = new JoinItemInfo(joinInfo);
		PropertyUnitInfo leftFiled = new PropertyUnitInfo(mainjoinquery);
		leftFiled.setName(mainjoinquery.getNewUnitName());
		PropertyUnitInfo rightFiled = new PropertyUnitInfo(mainjoinquery);
		rightFiled.setName(mainjoinquery.getNewUnitName());
		item.setLeftField(leftFiled);
		item.setRightField(rightFiled);
		PropertyRefInfo pref = new PropertyRefInfo(item.getLeftField(),
				parentSub, leftpropertyInfo);
		item.getLeftField().getPropertyRefs().add(pref);
		PropertyRefInfo rightpref = new PropertyRefInfo(item.getRightField(),
				rightObjSub, rightpropertyInfo);
		item.getRightField().getPropertyRefs().add(rightpref);
		JoinItemCollection joinItems = joinInfo.getJoinItems();
		PropertyUnitCollection units = mainjoinquery.getUnits();
		units.add(leftFiled);
		units.add(rightFiled);
		joinItems.add(item);
		mainjoinquery.getJoins().add(joinInfo);
		mainjoinquery.getSubObjects().add(rightObjSub);
		// Marks the full prefix as joined; every recursion level records the same key.
		selectedKeys.put(getPreFromSelectKey(selectKey), true);
	}

	/**
	 * Linear search by name over the entity's properties, inherited ones included; returns null
	 * when none matches.
	 */
	private static PropertyInfo getPropertyInfo(EntityObjectInfo entity,
			String name) {
		PropertyCollection col = entity.getInheritedNoDuplicatedProperties();
		for (int i = 0; i < col.size(); i++) {
			if (col.get(i).getName().equals(name)) {
				return col.get(i);
			}
		}
		return null;
	}
}
