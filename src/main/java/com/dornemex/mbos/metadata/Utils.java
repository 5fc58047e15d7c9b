/*
 * Converts platform metadata for entities, query schemes, enums and extended properties into plain
 * maps and lists keyed by strings. loadEntity reads an entity and builds its field list through
 * getEntityFields, addEntityFields and setFieldType, and its entry maps through
 * getEntriesProperties and getEntryProperties. When isOA finds the entity in the form tables,
 * loadEntity first runs three SQL lookups and passes the result down as a per-field map. loadQuery
 * does the same for a query scheme through getMainEntity, getConditionList and getQueryFields, and
 * digEntity follows a dotted link path to a related entity. Extended properties are read into
 * sorted maps by getExtendCollection, and saveExtendProperty keeps the pipe-separated
 * dynExtendPropertyList marker in step through refreshExtendPropertiesList.
 */
package com.dornemex.mbos.metadata;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.xml.impl.AbstractMDValue;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.MetaDataTypeList;
import com.dornemex.bos.metadata.data.ColumnInfo;
import com.dornemex.bos.metadata.entity.CardinalityType;
import com.dornemex.bos.metadata.entity.DataType;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.entity.OwnPropertyInfo;
import com.dornemex.bos.metadata.entity.PropertyCollection;
import com.dornemex.bos.metadata.entity.PropertyInfo;
import com.dornemex.bos.metadata.entity.RelationshipInfo;
import com.dornemex.bos.metadata.entity.RelationshipType;
import com.dornemex.bos.metadata.query.PropertyUnitCollection;
import com.dornemex.bos.metadata.query.QueryFieldInfo;
import com.dornemex.bos.metadata.query.QueryInfo;
import com.dornemex.bos.metadata.query.SubEntityInfo;
import com.dornemex.bos.metadata.query.SubObjectInfo;
import com.dornemex.bos.metadata.query.util.ConstDataType;
import com.dornemex.bos.metadata.resource.BizEnumInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.metadata.extendproperty.ExdPropertyDelegate;
import com.dornemex.mbos.metadata.extendproperty.GroupComparator;
import com.dornemex.mbos.metadata.extendproperty.ReadBosConfigUtil;
import com.dornemex.mbos.metadata.oa.OAComponentType;
import com.dornemex.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Only static helpers; the sole static state is the logger and the string constants, so calls
 * share nothing between them.
 */
public class Utils {

	private static Logger logger = Logger.getLogger(Utils.class);

	public static final String ENTITY = "entity";
	public static final String FIELD = "field";
	public static final String PROPERTY = "property";
	public static final String QUERY = "query";

	// 动态扩展属性列表标记
	public static final String DYNEXTENDPROPERTYLIST = "dynExtendPropertyList";

	/**
	 * 根据属性名的顺序递归查找到子实体元数据
	 * 
	 * @param ctx
	 * @param step
	 * @param pro
	 * @param propertyName
	 * @param propertyCollection
	 * @return
	 * @throws BOSException
	 */
	public static Map digEntity(Context ctx, int step, String pro, String[] propertyName, PropertyCollection propertyCollection) throws BOSException {
		// Only an empty path array reaches this guard, because the recursion below advances step
		// only while it is short of the last index; for example "." split on [.] yields no
		// elements and throws here.
		if (step == propertyName.length) {
			throw new BOSException("找不到实体上的字段:" + pro);
		}
		// Each level scans only link properties and compares names case-insensitively; with path
		// "customer.group", step 0 must match a link named like "Customer" here, and step 1 is
		// matched in that link's supplier properties.
		if (propertyCollection != null && propertyCollection.size() > 0) {
			for (int i = 0; i < propertyCollection.size(); i++) {
				PropertyInfo propertyInfo = (PropertyInfo) propertyCollection.get(i);
				if (!(propertyInfo instanceof LinkPropertyInfo)) {
					continue;
				}

				LinkPropertyInfo linkPropertyInfo = (LinkPropertyInfo) propertyInfo;
				if (propertyName[step].toLowerCase().equals(linkPropertyInfo.getName().toLowerCase())) {
					// 存在相应属性则继续查找下级属性
					if (linkPropertyInfo.getRelationship() == null
							|| linkPropertyInfo.getRelationship().getSupplierObject() == null) {
						logger.error(linkPropertyInfo.getName()
								+ "linkPropertyInfo.getRelationship()==null||linkPropertyInfo.getRelationship().getSupplierObject()==null");
						throw new BOSException("元数据加载失败，链接属性" + linkPropertyInfo.getName() + "的关联元数据配置错误。");
					}
					// On the last path segment the whole supplier entity is loaded as a map by
					// loadEntity; earlier segments only recurse into the supplier's own
					// properties.
					if (step == (propertyName.length - 1)) {
						return loadEntity(ctx, linkPropertyInfo.getRelationship().getSupplierObject().getType().toString());
					} else {
						PropertyCollection subpropertyCollection = linkPropertyInfo
								.getRelationship().getSupplierObject()
								.getEntityProperties();
						return digEntity(ctx, ++step, pro, propertyName,
								subpropertyCollection);
					}

				}
			}
		}
		// No matching link at this level, or no properties at all, yields an empty map rather than
		// an exception.
		return new HashMap();
	}

	/**
	 * @return Map
	 * @Description 加载关联实体的元数据
	 */
	public static Map loadSubEntity(Context ctx, String bostype, String propertyName) throws BOSException {
		// 加载实体元数据
		EntityObjectInfo entityObjectInfo = (EntityObjectInfo) MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		// The character class makes the dot literal, so "a.b.c" splits into three segments.
		String[] propertys = propertyName.split("[.]");
		PropertyCollection propertyCollection = entityObjectInfo.getEntityProperties();
		// The unsplit path travels along only so the exception message can name it.
		return digEntity(ctx, 0, propertyName, propertys, propertyCollection);
	}

	/**
	 * @return Map
	 * @Description 加载查询方案的元数据
	 */
	public static Map loadQuery(Context ctx, String querypk) {

		// 加载查询方案元数据
		QueryInfo queryInfo = (QueryInfo) MetaDataLoaderFactory.getMetaDataLoader(ctx).get(MetaDataTypeList.JOINQUERY,
				MetaDataPK.create(querypk));
		// The result carries the keys alias, fullName, mainEntity, fields and extendedProperties.
		Map queryProperty = new HashMap();
		// 生成所有属性
		queryProperty.put("alias", queryInfo.getAlias());
		queryProperty.put("fullName", queryInfo.getFullName());
		queryProperty.put("mainEntity", getMainEntity(queryInfo));
		queryProperty.put("fields", getQueryFields(ctx, queryInfo));
		queryProperty.put("extendedProperties", Utils.getExtendCollection(queryInfo));// 添加扩展属性
		return queryProperty;
	}

	/**
	 * @parma
	 * @return 生成查询方案主实体的元数据信息
	 */
	public static Map getMainEntity(QueryInfo queryInfo) {
		SubEntityInfo info = null;
		try {
			// The main object is cast to SubEntityInfo; if the lookup throws, the stack trace is
			// printed and null is returned, so loadQuery stores null under mainEntity.
			info = (SubEntityInfo) queryInfo.getMainObject();
		} catch (BOSException e) {
			e.printStackTrace();
			return null;
		}
		Map m = new HashMap();
		// id is the main object's name inside the query, while alias, fullName and bostype come
		// from the entity it references.
		m.put("id", info.getName());
		m.put("alias", info.getEntityRef().getAlias());
		m.put("fullName", info.getEntityRef().getFullName());
		m.put("bostype", info.getEntityRef().getBOSType());
		return m;
	}

	/**
	 * @parma ctx,当前上下文
	 * @parma bostype，格式：078g78gfg876
	 * @return boolean
	 * @Description 判断实体是否为OA扩展
	 */
	private static boolean isOA(Context ctx, String bostype) {
		// Looks for any form-entity row with this bostype whose table name matches CT_WFB% or the
		// pattern CT_ODM; one row is enough.
		String sql = "select top 1 fid from t_bas_formentity where fbostype=?"
				+ "  and (ftablename like 'CT_WFB%' OR ftablename like 'CT_ODM') ";
		IRowSet rowset;
		try {
			rowset = DbUtil.executeQuery(ctx, sql, new Object[] { bostype });
			// Any row means OA; an empty result or any exception while querying counts as not OA.
			if (rowset.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	public static String getDefaultQuerypk(Context ctx, String bostype) {
		EntityObjectInfo entityObjectInfo = (EntityObjectInfo) MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		// Returns the defaultF7Query extended property as stored, which is null when the entity
		// has none.
		String defaultpk = (String) entityObjectInfo.getExtendedProperty("defaultF7Query");
		return defaultpk;
	}

	/**
	 * @return Map
	 * @Description 加载实体的元数据
	 */
	public static Map loadEntity(Context ctx, String bostype) {
		// 加载实体元数据
		Map entityProperty = new HashMap();
		EntityObjectInfo entityObjectInfo = (EntityObjectInfo) MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		entityProperty.put("alias", entityObjectInfo.getAlias());
		entityProperty.put("fullName", entityObjectInfo.getFullName());
		entityProperty.put("tableName", entityObjectInfo.getTable().getName());
		entityProperty.put("description", entityObjectInfo.getDescription());
		// OA动态表单生成属性扩展
		boolean isOA = false;
		Map map = new HashMap();
		if (isOA(ctx, bostype)) {
			isOA = true;
			try {
				// The map is keyed by property name; each value is a small map whose type entry
				// (f7, enum or definedenum) tells setFieldType which other keys it holds. F7
				// lookups come from element types 13 and 24.
				String f7Sql = "select a.fpropertyname ffieldname,a.felementtypeid,b.fqueryinfo from t_bas_formfield A,T_BAS_LookUpClass  B where a.FLookUpObjectID=b.fid and a.fbostype = ?"
						+ " and felementtypeid in(13,24) ";
				IRowSet rowset = DbUtil.executeQuery(ctx, f7Sql, new Object[] { bostype });
				map = new HashMap();
				if (rowset.size() > 0) {
					while (rowset.next()) {
						Map keymap = new HashMap();
						// oaComType is derived from the element type id and ends up as the field's
						// fieldType.
						keymap.put("oaComType", OAComponentType.getOAType(rowset.getString("felementtypeid")));
						keymap.put("queryPk", rowset.getString("fqueryinfo"));
						keymap.put("type", "f7");// 标记位，f7代表从数据库读取的是普通F7属性
						map.put(rowset.getString("ffieldname"), keymap);
					}
				}

				// OA enums (element type 29) are found through form fields of any form that has a
				// field with this bostype; a field name already put by the F7 query is overwritten
				// here.
				String enumsql = " SELECT a.fid,a.fenumclassname,b.fpropertyname ffieldname, b.FElementTypeID  FROM  t_bas_formenum a,t_BAS_FormField b  where a.FID = b.FEnumType  and  b.FElementTypeID =29 and  FFormID in(select fformid from t_bas_formfield where  fbostype=?"
						+ ")";
				rowset = DbUtil.executeQuery(ctx, enumsql, new Object[] { bostype });
				if (rowset.size() > 0) {
					while (rowset.next()) {
						Map keymap = new HashMap();
						keymap.put("oaComType", OAComponentType.getOAType(rowset.getString("felementtypeid")));
						keymap.put("oaEnumId", rowset.getString("fid"));
						keymap.put("oaEnumPk", rowset.getString("fenumclassname"));
						keymap.put("type", "enum");// 标记位，enum代表OA中的枚举类属性
						map.put(rowset.getString("ffieldname"), keymap);
					}
				}

				// Custom enums (element type 30) keep only the link id; as before, a later put for
				// the same field name replaces an earlier one.
				String definedsql = " select felementtypeid, flink,fpropertyname ffieldname from t_BAS_FormField  where  fbostype=?"
						+ " and felementtypeid=30";// 自定义枚举
				rowset = DbUtil.executeQuery(ctx, definedsql, new Object[] { bostype });
				if (rowset.size() > 0) {
					while (rowset.next()) {
						Map keymap = new HashMap();
						keymap.put("oaComType", OAComponentType.getOAType(rowset.getString("felementtypeid")));
						keymap.put("flinkid", rowset.getString("flink"));
						keymap.put("type", "definedenum");// 自定义枚举
						map.put(rowset.getString("ffieldname"), keymap);
					}
				}

			} catch (Exception e) {
				// A failure in any of the three queries is only logged; isOA stays true and
				// whatever was put into the map so far is still used.
				logger.error(e.getMessage(), e);
			}

		}
		// Entries are built with isLazy false, so each entry map includes its fields.
		entityProperty.put("fields", getEntityFields(ctx, entityObjectInfo, isOA, map));
		entityProperty.put("entries", getEntriesProperties(ctx, entityObjectInfo, false, isOA, map));
		return entityProperty;
	}

	/**
	 * 获取扩展属性
	 * 
	 * @param object
	 * @return
	 */
	public static List getExtendCollection(AbstractMDValue object) {
		// Returns null only for a null object; otherwise a list, empty when no key qualifies.
		if (object == null) {
			return null;
		}
		// 获取已配置的属性标记
		String dynProBinds = (String) object
				.getExtendedProperty(DYNEXTENDPROPERTYLIST);
		List dynList = new ArrayList();
		if (!StringUtils.isEmpty(dynProBinds)) {
			String[] pros = StringUtils.split(dynProBinds, "|");
			dynList = Arrays.asList(pros);
		}

		Iterator it = object.getExtendedProperties().keySet().iterator();
		List tempList = new ArrayList();
		String keyName = null;
		while (it.hasNext()) {
			keyName = (String) it.next();
			// 过滤内部标记位，标记位命名规则：前缀_标记名称，如：dyn_xxx(代表动态配置的标记)
			if (keyName.indexOf("_") != -1) {
				continue;
			}
			String value = (String) object.getExtendedProperty(keyName);
			// The delegate supplies group, alias, type and the other descriptive values from the
			// configuration that ReadBosConfigUtil reads.
			ExdPropertyDelegate deletage = ReadBosConfigUtil
					.getExdPropertyByName(keyName, object);
			Map p = new HashMap();
			// These key strings, including desciption and userable as spelled, are what consumers
			// read, so renaming one changes the output.
			p.put("key", keyName);
			p.put("value", value);
			p.put("group", deletage.getGroup());
			p.put("alias", deletage.getAlias());
			p.put("objectval", deletage.getObjectVal());
			p.put("type", deletage.getType());
			p.put("required", deletage.getRequired());
			p.put("desciption", deletage.getDescription());
			p.put("userable", deletage.isUseAble());// 启用标记
			tempList.add(p);
		}
		// 排序
		if (tempList.size() > 0) {
			// The maps are ordered by GroupComparator, then the list is refilled in that order.
			Object[] objs = tempList.toArray();
			GroupComparator comparator = new GroupComparator();
			Arrays.sort(objs, comparator);

			tempList.clear();
			for (int i = 0; i < objs.length; i++) {
				// The cast holds because every element was created as a HashMap above.
				HashMap tempInfo = (HashMap) objs[i];
				// 判断此属性是否被标记为动态属性
				if (dynList != null && dynList.contains(tempInfo.get("key"))) {
					// configured is stored as a Boolean here, while entity and query fields use
					// the strings "true" and "false".
					tempInfo.put("configured", true);
				}
				tempList.add(tempInfo);
			}
			return tempList;
		}
		return tempList;
	}

	public static List getAllExtendProperty(String type,
			AbstractMDValue mdValue) {
		return ReadBosConfigUtil.getAllExtendProperty(type, mdValue);
	}

	/**
	 * Replaces all extended properties with the given list, then updates the dynExtendPropertyList
	 * marker for names that appeared or disappeared.
	 */
	public static void saveExtendProperty(AbstractMDValue queryInfo,
			List extendPropertyList) {
		String name = "";
		String value = "";
		// The old key names are copied before clear(), since clearing empties the map that the
		// iterator walks.
		List _old = new ArrayList();
		List _new = new ArrayList();
		Iterator iterator = queryInfo.getExtendedProperties().keySet()
				.iterator();
		while (iterator.hasNext()) {
			_old.add(iterator.next());
		}
		// Clearing also drops the dynExtendPropertyList marker itself unless the new list contains
		// it.
		queryInfo.getExtendedProperties().clear();
		for (int i = 0, size = extendPropertyList.size(); i < size; i++) {
			Map delegate = (Map) extendPropertyList.get(i);
			// Each element must be a Map with non-null name and value entries, since both are read
			// through toString().
			name = delegate.get("name").toString();
			value = delegate.get("value").toString();
			_new.add(name);
			queryInfo.setExtendedProperty(name, value);
		}
		// 如果原来没有而只存在新加的属性，则表明属性是新增
		for (int i = 0, size = extendPropertyList.size(); i < size; i++) {
			Map delegate = (Map) extendPropertyList.get(i);
			name = delegate.get("name").toString();
			if (!_old.contains(name)) {
				refreshExtendPropertiesList(queryInfo, name, 1);
			}
		}
		// 如果存在原来的属性而不存在新的属性，则表明属性已被删除
		for (int i = 0; i < _old.size(); i++) {
			name = _old.get(i).toString();
			if (!_new.contains(name)) {
				refreshExtendPropertiesList(queryInfo, name, -1);
			}
		}
	}

	/**
	 * 刷新动态配置属性的变化
	 * 
	 * @param object
	 * @param name
	 * @param operate
	 *            {1:add 代表要添加 -1:remove代表要删除}
	 */
	public static void refreshExtendPropertiesList(AbstractMDValue object,
			String name, int operate) {

		// A null object or empty name leaves everything unchanged.
		if (object == null || StringUtils.isEmpty(name)) {
			return;
		}
		// operate -1 removes, 1 adds, and any other value does nothing.
		if (operate == -1) {// 删除
			// 获取已配置的属性标记
			String dynProBinds = (String) object
					.getExtendedProperty(DYNEXTENDPROPERTYLIST);
			if (!StringUtils.isEmpty(dynProBinds)) {
				boolean exists = false;
				// Every occurrence of the name is nulled, so a duplicate is removed along with the
				// first one.
				String[] pros = StringUtils.split(dynProBinds, "|");
				if (pros != null && pros.length > 0) {
					for (int i = 0; i < pros.length; i++) {
						if (name.equals(pros[i])) {
							pros[i] = null;
							exists = true;
						}
					}
				}
				if (exists) {// 存在配置，则重新生成并存入MDO配置
					dynProBinds = null;
					// The remaining names are joined again with "|"; "a|b|a" minus a becomes "b",
					// and if nothing remains the marker key is removed rather than stored empty.
					for (int i = 0; i < pros.length; i++) {
						if (StringUtils.isEmpty(pros[i])) {
							continue;
						}
						if (dynProBinds == null) {
							dynProBinds = pros[i];
						} else {
							dynProBinds += "|" + pros[i];
						}
					}
					if (!StringUtils.isEmpty(dynProBinds)) {
						object.setExtendedProperty(DYNEXTENDPROPERTYLIST,
								dynProBinds);
					} else {
						object.removeExtendedProperty(DYNEXTENDPROPERTYLIST);
					}

				}
			}
		} else if (operate == 1) {// 添加
			String dynProBinds = (String) object
					.getExtendedProperty(DYNEXTENDPROPERTYLIST);
			// Adding to an empty marker stores the name alone; otherwise it is appended only when
			// absent, so "a|b" plus c gives "a|b|c" while plus a stays "a|b".
			if (StringUtils.isEmpty(dynProBinds)) {
				object.setExtendedProperty(DYNEXTENDPROPERTYLIST, name);
			} else {
				String[] pros = StringUtils.split(dynProBinds, "|");
				boolean exists = false;
				if (pros != null && pros.length > 0) {
					for (int i = 0; i < pros.length; i++) {
						if (name.equals(pros[i])) {
							exists = true;
							break;
						}
					}
				}
				if (!exists) {// 不存在则添加并保存
					dynProBinds += "|" + name;
					object.setExtendedProperty(DYNEXTENDPROPERTYLIST,
							dynProBinds);
				}
			}
		}
		return;
	}

	/**
	 * @return List
	 * @Description 生成实体所有属性信息
	 */
	public static List<Map<String, Object>> getEntityFields(Context ctx, EntityObjectInfo entityObjectInfo, boolean isOA, Map map) {
		// Builds one map per property in collection order; the isOA flag is passed on as
		// addEntityFields' ifWEb.
		List entityProperties = new ArrayList();
		PropertyCollection propertyCollection = entityObjectInfo.getEntityProperties();
		if (propertyCollection != null && propertyCollection.size() > 0) {
			for (int i = 0, j = propertyCollection.size(); i < j; i++) {
				PropertyInfo propertyInfo = (PropertyInfo) propertyCollection.get(i);
				addEntityFields(ctx, propertyInfo, entityProperties, isOA, map);
			}
			return entityProperties;
		}
		return entityProperties;
	}

	/**
	 * @return void
	 * @Description 生成所有属性信息
	 */
	public static void addEntityFields(Context ctx, PropertyInfo propertyInfo, List<Map<String, Object>> entityProperties, boolean ifWEb, Map map) {
		// setFieldType runs first; the type key set afterwards is a separate key from the
		// fieldType it writes.
		Map properties = new HashMap();
		String name = propertyInfo.getName();
		String alias = propertyInfo.getAlias();
		properties.put("alias", alias);
		properties.put("name", name);
		setFieldType(ctx, propertyInfo, properties, ifWEb, map);
		ColumnInfo column = propertyInfo.getMappingField();
		if (column != null) {
			properties.put("dbName", column.getName());
		}
		// configured is the string "true" or "false".
		if (propertyInfo.isConfigured()) {
			properties.put("configured", "true");
		} else {
			properties.put("configured", "false");
		}
		// Every property that is not an OwnPropertyInfo is handled as a LinkPropertyInfo.
		boolean isOwn = isOwnPropertyInfo(propertyInfo);
		if (isOwn) {
			OwnPropertyInfo own = (OwnPropertyInfo) propertyInfo;
			// Length, scale, precision and multilanguage are stored as strings, e.g. length 80
			// becomes "80".
			properties.put("length", String.valueOf(own.getLength()));
			properties.put("scale", String.valueOf(own.getDecimalDigits()));
			properties.put("precision", String.valueOf(own.getPrecision()));
			properties.put("multilanguage", String.valueOf(own.isMultilingual()));
			// When ifWEb is true, own properties get no type key at all, while link properties
			// always get "2".
			if (!ifWEb) {
				properties.put("type", "1");
			}// 1代表普通字段
			properties.put("key", name);
			entityProperties.add(properties);
		} else {
			properties.put("type", "2");// 2代表关联字段
			LinkPropertyInfo linkPropertyInfo = (LinkPropertyInfo) propertyInfo;
			linkPropertyInfo.getPKField();
			properties.put("key", name);
			// bostype is added only when both the relationship and its supplier exist.
			if (linkPropertyInfo.getRelationship() != null && ((LinkPropertyInfo) propertyInfo).getRelationship().getSupplierObject() != null) {
				properties.put("bostype", ((LinkPropertyInfo) propertyInfo).getRelationship().getSupplierObject().getType().toString());
			}
			entityProperties.add(properties);
		}
	}

	/**
	 * @return Map
	 * @Description 生成分录信息
	 */
	public static Map<String, Object> getEntriesProperties(Context ctx, EntityObjectInfo entityObjectInfo, boolean isLazy, boolean ifWEb, Map map) {
		Map entries = new HashMap();
		if (entityObjectInfo == null) {
			return entries;
		}
		// getChildEntities maps each child link property to its child entity; only links whose
		// client object is this entity are considered.
		Hashtable entities = EntityObjectInfo.getChildEntities(entityObjectInfo);
		Iterator it = entities.keySet().iterator();
		while (it != null && it.hasNext()) {
			LinkPropertyInfo prop = (LinkPropertyInfo) it.next();
			if (prop.getRelationship().getClientObject().equals(entityObjectInfo)) {
				// A link counts as an entry when it is a composition or its isEntries extended
				// property equals "true" ignoring case.
				if (prop.getRelationship().getType().equals(RelationshipType.COMPOSITION)
						|| Boolean.TRUE.toString().equalsIgnoreCase(prop.getExtendedProperty("isEntries"))) {
					EntityObjectInfo entryInfo = (EntityObjectInfo) entities.get(prop);
					// Entry entities without a package or from another package than the parent are
					// skipped.
					if (entryInfo.getPackage() == null || !entryInfo.getPackage().equals(entityObjectInfo.getPackage())) {
						continue;
					}

					Map entityFields = new HashMap();
					entityFields = getEntryProperties(ctx, entryInfo, isLazy, ifWEb, map);
					// entryKey repeats the map key so an entry map read on its own still knows its
					// link name.
					entityFields.put("entryKey", prop.getName());
					entries.put(prop.getName(), entityFields);
				}
			}
		}
		return entries;
	}

	/**
	 * @return Map
	 * @Description 生成所有分录属性信息
	 */
	public static Map<String, Object> getEntryProperties(Context ctx, EntityObjectInfo entityObjectInfo, boolean isLazy, boolean ifWEb, Map map) {
		Map properties = new HashMap();
		if (entityObjectInfo == null) {
			return properties;
		}
		properties.put("objectName", entityObjectInfo.getAlias());
		properties.put("objectFullName", entityObjectInfo.getFullName());
		// With isLazy true only names are returned and fields are omitted; ifWEb is passed on as
		// getEntityFields' isOA.
		if (!isLazy) {
			properties.put("fields", getEntityFields(ctx, entityObjectInfo, ifWEb, map));
		}
		// objectPK holds the same full name as objectFullName.
		properties.put("objectPK", entityObjectInfo.getFullName());
		return properties;
	}

	/**
	 * @return void
	 * @Description 设置数据类型
	 */
	public static void setFieldType(Context ctx, PropertyInfo propertyInfo, Map<String, Object> properties, boolean isOA, Map oamap) {
		// Own properties are matched by data type name to a displayType and fieldType; link
		// properties become F7 fields unless OA data says otherwise.
		if (propertyInfo == null) {
			return;
		}
		boolean isOwn = isOwnPropertyInfo(propertyInfo);
		if (isOwn) {
			OwnPropertyInfo ownPropertyInfo = (OwnPropertyInfo) propertyInfo;
			DataType dataType = ownPropertyInfo.getDataType();
			if (dataType != null) {
				// OA扩展枚举单独用combobox表示，displayType改为WebComboBox;
				if (DataType.ENUM.getName().equals(dataType.getName())) {
					// 枚举 不考虑联合枚举
					String metadataRef = ownPropertyInfo.getMetaDataRef();
					// An enum gets display keys only when it references an enum definition;
					// fieldObject is that reference and the alias is looked up from it.
					if (!StringUtils.isEmpty(metadataRef)) {
						properties.put("displayType", "WebComboBox");
						properties.put("fieldType", "ENUM");
						properties.put("fieldObject", metadataRef);// 枚举的pk
						properties.put("fieldObjectAlias", getEnumAlias(ctx, metadataRef));
					}
				} else if (DataType.INTEGER.getName().equals(dataType.getName()) || DataType.DECIMAL.getName().equals(dataType.getName())
						|| DataType.LONG.getName().equals(dataType.getName()) || DataType.SHORT.getName().equals(dataType.getName())
						|| DataType.FLOAT.getName().equals(dataType.getName()) || DataType.DOUBLE.getName().equals(dataType.getName())) {
					properties.put("displayType", "WebNumberField");
					properties.put("fieldType", dataType.getName());
				} else if (DataType.DATE.getName().equals(dataType.getName()) || DataType.TIMESTAMP.getName().equals(dataType.getName())) {
					properties.put("displayType", "DatePicker");
					properties.put("fieldType", dataType.getName());
				} else if (DataType.TIME.getName().equals(dataType.getName())) {
					properties.put("displayType", "TimePicker");
					properties.put("fieldType", dataType.getName());
				} else if (DataType.BOOLEAN.getName().equals(dataType.getName())) {
					properties.put("displayType", "WebCheckBox");
					properties.put("fieldType", dataType.getName());
				} else if (DataType.STRING.getName().equals(dataType.getName())) {
					boolean isMulti = ownPropertyInfo.isMultilingual();// 是否支持多语言
					// For strings, multilingual wins over OA data; an OA field sets no
					// displayType, and an OA map entry with an unknown type leaves fieldType
					// unset.
					if (isMulti) {
						properties.put("displayType", "multiLangBox");
						properties.put("fieldType", dataType.getName());
					} else if (isOA && oamap.containsKey(propertyInfo.getName())) {
						Map valuemap = (Map) oamap.get(propertyInfo.getName());
						if ("f7".equals(valuemap.get("type"))) {
							properties.put("fieldType", valuemap.get("oaComType"));
							properties.put("fieldQuery", valuemap.get("queryPk"));
						} else if ("enum".equals(valuemap.get("type"))) {// oa枚举
							properties.put("fieldType", valuemap.get("oaComType"));
							properties.put("oaEnumId", valuemap.get("oaEnumId"));
							properties.put("oaEnumPk", valuemap.get("oaEnumPk"));
						} else if ("definedenum".equals(valuemap.get("type"))) {
							properties.put("fieldType", valuemap.get("oaComType"));
							properties.put("flinkid", valuemap.get("flinkid"));
						}
					} else {
						properties.put("displayType", "WebTextField");
						properties.put("fieldType", dataType.getName());
					}
				}
			}
			// isRequire is the string form of isNullable(), e.g. "true", and is set even when the
			// data type is null.
			properties.put("isRequire", ownPropertyInfo.isNullable() + "");
		} else {
			LinkPropertyInfo linkPropertyInfo = (LinkPropertyInfo) propertyInfo;
			// oa扩展
			if (isOA && oamap.containsKey(propertyInfo.getName())) { // 如果是oa扩展属性
				Map valuemap = (Map) oamap.get(propertyInfo.getName());
				if ("definedenum".equals(valuemap.get("type"))) {
					properties.put("fieldType", valuemap.get("oaComType"));
					properties.put("flinkid", valuemap.get("flinkid"));
				} else if (!"f7".equals(valuemap.get("type"))) {
					// 如果不是普通F7
					return;
				}
			}

			// Links without a relationship or supplier return here, leaving no displayType or
			// fieldType.
			if (linkPropertyInfo.getRelationship() == null) {
				return;
			}

			EntityObjectInfo supplierObject = linkPropertyInfo.getRelationship().getSupplierObject();// 获取到关联的目标实体

			if (supplierObject == null) {
				return;
			}

			properties.put("displayType", "F7Standard");// 金蝶默认F7
			// A fieldType already set by the definedenum branch is kept; otherwise it is OBJECT.
			if (!properties.containsKey("fieldType")) {
				properties.put("fieldType", "OBJECT");
			}

			// fieldQuery is the supplier's defaultF7Query and may be null.
			properties.put("fieldQuery", supplierObject.getExtendedProperty("defaultF7Query"));
			properties.put("fieldObject", supplierObject.getFullName());
			// fieldObjectAlias falls back to the supplier's name when its alias is empty.
			if (StringUtils.isEmpty(supplierObject.getAlias())) {
				properties.put("fieldObjectAlias", supplierObject.getName());
			} else {
				properties.put("fieldObjectAlias", supplierObject.getAlias());
			}

		}
	}

	/**
	 * @return boolean
	 * @Description 判断是否自有属性
	 */
	private static boolean isOwnPropertyInfo(PropertyInfo propertyInfo) {
		if (propertyInfo instanceof OwnPropertyInfo) {
			return true;
		}
		return false;
	}

	/**
	 * @return String
	 * @Description 根据枚举类型的pk获取枚举类型的别名，别名为空时返回名称
	 */
	public static String getEnumAlias(Context ctx, String enumPK) {
		// Returns "" when no enum is found for the key, its alias when set, and otherwise its
		// name.
		String name = "";
		BizEnumInfo enumInfo = (BizEnumInfo) MetaDataLoaderFactory.getMetaDataLoader(ctx).get(MetaDataTypeList.BIZENUM, MetaDataPK.create(enumPK));
		if (enumInfo != null) {
			name = enumInfo.getAlias();
			if (StringUtils.isEmpty(name)) {
				name = enumInfo.getName();
			}
		}
		return name;

	}

	public static List<Map<String, Object>> getQueryFields(Context ctx, QueryInfo queryObjectInfo) {
		// Each query field becomes one map; its type is resolved from the first path segment
		// against the query's main entity, e.g. "customer.name" looks up "customer".
		List filterInfoList = getConditionList(queryObjectInfo);
		List entityProperties = new ArrayList();
		for (int i = 0; i < filterInfoList.size(); i++) {
			QueryFieldInfo fieldInfo = (QueryFieldInfo) filterInfoList.get(i);
			Map properties = new HashMap();
			String name = fieldInfo.getName();
			String alias = fieldInfo.getDisplayName();
			properties.put("alias", alias);
			properties.put("name", name);
			properties.put("key", name);
			properties.put("group", fieldInfo.getGroupType().getName());
			// configured is the string form of the boolean, e.g. "true".
			properties.put("configured", fieldInfo.isConfigured() + "");
			properties.put("comFilter", fieldInfo.getExtendedProperty("isCommonQueryFilter"));
			// Any exception while resolving types is logged and the map is still added with the
			// keys set so far.
			try {
				ConstDataType datatype = fieldInfo.getReturnType();
				if (datatype != null) {
					properties.put("returnType", datatype.toString());
				}

				SubObjectInfo object = fieldInfo.getQuery().getMainObject();
				String fieldName = fieldInfo.getName();
				if (fieldName.indexOf(".") > -1) {
					fieldName = fieldName.substring(0, fieldName.indexOf("."));
				}
				EntityObjectInfo mainEntity = ((SubEntityInfo) object).getEntityRef();
				PropertyInfo prop = mainEntity.getPropertyByName(fieldName);

				if (prop instanceof OwnPropertyInfo) {
					OwnPropertyInfo ownProp = (OwnPropertyInfo) prop;
					// Data types are compared by reference here, not by name as in setFieldType.
					// The BOOLEAN check is a separate if, so for enums its else branch then sets
					// fieldType to the data type's name, while fieldObject and the alias stay.
					if (ownProp.getDataType() == DataType.ENUM) {
						properties.put("fieldType", "ENUM");
						properties.put("fieldObject", ownProp.getMetaDataRef());
						properties.put("fieldObjectAlias", getEnumAlias(ctx, ownProp.getMetaDataRef()));
					}
					if (ownProp.getDataType() == DataType.BOOLEAN) {
						properties.put("fieldType", "BOOLEAN");
					} else {
						properties.put("fieldType", ownProp.getDataType().getName());
					}
				} else if (prop instanceof LinkPropertyInfo) {
					LinkPropertyInfo lnkProp = (LinkPropertyInfo) prop;
					RelationshipInfo relation = lnkProp.getRelationship();
					// isentry uses the same composition-or-isEntries test as getEntriesProperties.
					if ((relation != null && relation.getType() == RelationshipType.COMPOSITION)
							|| Boolean.TRUE.toString().equalsIgnoreCase(prop.getExtendedProperty("isEntries"))) {
						properties.put("isentry", "true");
					}
					if (relation != null
							&& (relation.getSupplierCardinality() == CardinalityType.ONE || relation.getSupplierCardinality() == CardinalityType.ZERO_TO_ONE)) {
						EntityObjectInfo supplier = relation.getSupplierObject();
						String bizUnitPK = supplier.getBizUnitPK();
						if (StringUtils.isEmpty(bizUnitPK)) {

						}
					}
					EntityObjectInfo supplierObject = lnkProp.getRelationship().getSupplierObject();// 获取到关联的目标实体
					// A link field takes its supplier's defaultF7Query and is typed OBJECT.
					properties.put("fieldQuery", supplierObject.getExtendedProperty("defaultF7Query"));
					properties.put("fieldType", "OBJECT");
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			// The id field is built but never added to the result.
			if (!name.equals("id"))
				entityProperties.add(properties);
		}

		return entityProperties;
	}

	/**
	 * 根据查询方案获取查询方案字段
	 * 
	 * @param queryInfo
	 * @return
	 */
	public static List<QueryFieldInfo> getConditionList(QueryInfo queryInfo) {
		// Keeps only QueryFieldInfo units in their original order; a null unit collection gives an
		// empty list.
		List target = new ArrayList();
		PropertyUnitCollection propertyUnitCol = queryInfo.getUnits();
		if (propertyUnitCol != null) {
			int size = propertyUnitCol.size();
			for (int i = 0; i < size; i++) {
				if (propertyUnitCol.get(i) instanceof QueryFieldInfo) {
					QueryFieldInfo queryFieldInfo = (QueryFieldInfo) propertyUnitCol.get(i);
					target.add(queryFieldInfo);
				}
			}
			return target;
		}
		return target;
	}

}
