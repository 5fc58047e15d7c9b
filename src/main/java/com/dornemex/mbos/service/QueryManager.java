/*
 * Runs a metadata-defined query for one page of rows and returns a map with the rows under "list",
 * plus "size", "uuid" and "bostype" where available. executeQuery loads the query metadata and
 * builds a configured executor through getQueryExecutor. setRemoveEntry then decides from the
 * selector whether entry rows are filtered, and missing key fields are added to the selector.
 * After that it either pages through the executor's virtual task, identified by a uuid the caller
 * passes back on later pages, or delegates to RealDataFetcher. Virtual rows become maps, with
 * dotted column names nested through mergeDeepMap and values converted by parseValue.
 */
package com.dornemex.mbos.service;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.query.BizEnumValueDTO;
import com.dornemex.bos.dao.query.IQueryExecutor;
import com.dornemex.bos.dao.query.QueryExecutorFactory;
import com.dornemex.bos.metadata.IMetaDataLoader;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.query.QueryFieldCollection;
import com.dornemex.bos.metadata.query.QueryFieldInfo;
import com.dornemex.bos.metadata.query.QueryInfo;
import com.dornemex.bos.metadata.query.SubQueryInfo;
import com.dornemex.bos.metadata.query.UnionQueryInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.jdbc.rowset.impl.DynamicRowSet;
import com.dornemex.mbos.util.StringUtils;
import com.dornemex.util.Uuid;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class QueryManager {

	/**
	 * Names of request parameters; executeQuery reads SELECTOR (the requested field text) and
	 * QUERYMODE from params.
	 */
	public final static String SELECTOR = "selector";
	public final static String ROWS = "rows";
	public final static String PAGE = "page";
	public final static String START = "start";
	public final static String LENGTH = "length";
	public final static String QUERYMODE = "queryMode";

	public final static String QUERYPK = "queryPK";
	public final static String UUID = "uuid";

	public final static String HASQURIED = "hasQuried";

	/**
	 * Only a queryMode exactly equal to this value takes the virtual paging branch; any other
	 * value uses RealDataFetcher.
	 */
	private static String QUERY_MODE_VIRTUAL = "Virtual";
	private static String COLUMNS = "columns";

	/**
	 * 这个方法用于框架内部使用，返回查询的结果数据
	 * 
	 * @param ctx
	 *            上下文
	 * @param queryPK
	 *            查询的唯一标识
	 * @param uuid
	 *            virtual后台取数的唯一标识，首次查询为空
	 * @param start
	 *            查询开始index
	 * @param length
	 *            查询条数
	 * @param fields
	 *            指定字段
	 * @param params
	 *            前台传入的查询参数
	 * @param mainQuery
	 *            主查询的条件
	 * @return 返回查询的数据
	 * @throws BOSException
	 */
	public Map executeQuery(Context ctx, String queryPK, Uuid uuid, int start,
			int length, String[] fields, Map<String, String> params,
			EntityViewInfo mainQuery) throws BOSException {
		Map returnMap = new HashMap();

		// The selector text is searched by substring, both below for key fields and in
		// setRemoveEntry for entry prefixes.
		String selector = params.get(SELECTOR);
		String queryMode = params.get(QUERYMODE);
		if (StringUtils.isEmpty(queryMode)) {
			queryMode = QUERY_MODE_VIRTUAL + "1";
		}

		// 判断是否有查询元数据
		QueryInfo queryObjectInfo = getQuery(ctx, queryPK);
		// When getQuery returns null, because there is no query or it has no primary-key
		// definition, the real-page branch is used.
		if (queryObjectInfo == null) {
			queryMode = "real";
		}

		try {

			IQueryExecutor queryExecutor = getQueryExecutor(ctx, params,
					queryPK, mainQuery);
			// pageCount takes the requested page size before either branch runs.
			queryExecutor.option().pageCount = length;

			// 处理表单查询主键
			if (!StringUtils.isEmpty(queryPK) && queryObjectInfo != null) {
				EntityViewInfo entityViewInfo = queryExecutor.getObjectView();

				// 数据的分录问题处理的入口
				setRemoveEntry(queryPK, entityViewInfo, selector);

				if (entityViewInfo.isRemoveEntry()
						|| queryObjectInfo.getQueryPK() == null) {

				} else {
					// 表单查询时，主键字段取自表单
					QueryFieldCollection keyPropertys = queryObjectInfo
							.getQueryPK().getKeyPropertys();
					for (int i = 0; i < keyPropertys.size(); i++) {
						QueryFieldInfo queryFieldInfo = keyPropertys.get(i);
						// This is a substring check, so a key named id counts as present if any
						// part of the selector text contains id.
						if (selector.indexOf(queryFieldInfo.getName()) <= -1) {

							// 前台查询字段定义不包括主键字段
							// 先把主键加到查询字段集合中
							entityViewInfo.getSelector().add(
									queryFieldInfo.getName());
						}
					}
				}
			}

			ArrayList resultList = new ArrayList();
			List listModel = new LinkedList();

			if (QUERY_MODE_VIRTUAL.equals(queryMode)) {
				boolean isFirstTime = true;

				// A null uuid marks the first page: the executor runs the whole task, counts rows
				// and returns a new uuid for later calls. Later pages reuse that uuid and skip the
				// count, so size is returned only on the first call.
				if (uuid != null) {
					isFirstTime = false;
				}

				DynamicRowSet ds;
				if (isFirstTime) {
					Map<String, Object> execMap = queryExecutor
							.doAllQueryTask(uuid, start, length,
									new String[] { "id" }, isFirstTime);
					ds = (DynamicRowSet) execMap.get("rowSet");
					returnMap.put("size", execMap.get("rowCount"));
					returnMap.put("uuid", execMap.get("uuid").toString());
				} else {
					ds = (DynamicRowSet) queryExecutor.executeQuery(uuid, start, length);
					// Here the uuid object itself is returned, not its string form as on the first
					// page.
					returnMap.put("uuid", uuid);
				}
				ResultSetMetaData rd = ds.getMetaData();
				ArrayList l = (ArrayList) ds.toCollection();
				for (int j = 0; j < l.size(); j++) {
					Map rowset = new HashMap();
					Collection v = (Collection) l.get(j);
					// Columns are 1-based in the metadata but 0-based in the row collection; a row
					// that is neither a Vector nor an ArrayList leaves every value null.
					for (int i = 1; i <= rd.getColumnCount(); i++) {
						String cname = rd.getColumnName(i);
						Object value = null;
						if (v instanceof Vector) {
							value = ((Vector) v).get(i - 1);
						} else if (v instanceof ArrayList) {
							value = ((ArrayList) v).get(i - 1);
						}
						// A dotted name is nested from its last part outward, e.g. "a.b" with
						// value 5 becomes {a:{b:5}}; mergeDeepMap then joins it with an earlier
						// "a.c" into one map under "a".
						if (cname.indexOf(".") > 0) {
							String[] ks = cname.split("[.]");
							for (int k = ks.length - 1; k >= 0; k--) {
								Map m = new HashMap();
								String _key = ks[k];
								m.put(_key, parseValue(value));
								value = m;
							}
							mergeDeepMap(rowset, (Map) value);
						} else {
							rowset.put(cname, parseValue(value));
						}
					}
					resultList.add(rowset);
				}

				// bostype comes from the first row's id only; it is omitted when there are no rows
				// or no id column.
				if (resultList.size() > 0) {
					if (((HashMap) resultList.get(0)).containsKey("id")) {
						BOSObjectType bosType = BOSUuid.getBOSObjectType(
								((HashMap) resultList.get(0)).get("id")
										.toString(), true);
						returnMap.put("bostype", bosType.toString());
					}
				}
				returnMap.put("list", resultList);
			} else {
				RealDataFetcher rdf = RealDataFetcher.createInstance(
						queryExecutor, start, length);
				listModel = rdf.getData();
				returnMap.put("list", listModel);
				returnMap.put("size", rdf.getRowCount());

				if (listModel.size() > 0) {
					if (((HashMap) listModel.get(0)).containsKey("id")) {
						BOSObjectType bosType = BOSUuid.getBOSObjectType(
								((HashMap) listModel.get(0)).get("id")
										.toString(), true);
						returnMap.put("bostype", bosType.toString());
					}
				}
			}
		} catch (BOSException e) {
			// A BOSException passes through unchanged; any other exception, including SQL errors
			// from the row metadata and RuntimeExceptions from RealDataFetcher, is wrapped in a
			// BOSException.
			throw e;
		} catch (Exception e) {
			throw new BOSException(e);
		}

		return returnMap;
	}

	/**
	 * 递归合并嵌套的Map
	 * 
	 * @param origMap
	 * @param newMap
	 */
	private void mergeDeepMap(Map origMap, Map newMap) {

		// Recursion happens only when both sides hold a HashMap under the same key; otherwise the
		// new value replaces the old, so a plain column "a" and a nested "a.b" overwrite each
		// other in column order.
		Iterator iterator = newMap.keySet().iterator();

		while (iterator.hasNext()) {
			Object key = (Object) iterator.next();
			if (origMap.containsKey(key) && newMap.get(key) instanceof HashMap
					&& origMap.get(key) instanceof HashMap) {
				mergeDeepMap((HashMap) origMap.get(key),
						(HashMap) newMap.get(key));
			} else {
				origMap.put(key, newMap.get(key));
			}
		}

	}

	/**
	 * Enum values become their alias and Booleans become the yes/no labels 是/否; everything else,
	 * including nested maps, is returned unchanged.
	 */
	private Object parseValue(Object value) {
		if (value instanceof BizEnumValueDTO) {
			return ((BizEnumValueDTO) value).getAlias();
		} else if (value instanceof Boolean) {
			return (Boolean) value ? "是" : "否";
		}
		return value;
	}

	private static QueryInfo getQuery(Context ctx, String queryPk) {
		// 送后台执行的对象要是查询对象
		IMetaDataPK entityPK = MetaDataPK.create(queryPk);
		IMetaDataLoader loader = MetaDataLoaderFactory.getRemoteMetaDataLoader();
		QueryInfo query = (QueryInfo) loader.getQuery(entityPK);
		// A query without a primary-key definition is treated like a missing one.
		if (query != null && query.getQueryPK() == null) {
			query = null;
		}
		return query;
	}

	private IQueryExecutor getQueryExecutor(Context ctx,
			Map<String, String> params, String queryPK,
			EntityViewInfo mainQuery) throws BOSException {
		// The executor is created locally for the query key, and mainQuery is set as its object
		// view.
		IQueryExecutor exec = QueryExecutorFactory.getLocalInstance(ctx,
				new MetaDataPK(queryPK));

		EntityViewInfo entityViewInfo = mainQuery;

		// 主查询条件
		exec.setObjectView(entityViewInfo);
		// Duplicate-row handling changes only when the parameter is sent; any value other than
		// "true" in any letter case turns it off.
		String isIgnoreDupRowParam = (String) params.get("isIgnoreDupRow");
		if (isIgnoreDupRowParam != null) {
			boolean isIgnoreDupRow = Boolean.parseBoolean(isIgnoreDupRowParam);
			exec.option().isAutoIgnoreDuplicatedRow = isIgnoreDupRow;
		}

		// Boolean and enum translation are always on, and the permission check is never skipped.
		exec.option().isAutoTranslateBoolean = true;
		exec.option().isAutoTranslateEnum = true;

		exec.option().isIgnorePermissionCheck = false;

		// isIgnoreOrder is set exactly when mainQuery carries at least one sorter entry; a null
		// mainQuery or an empty sorter clears it.
		if (mainQuery != null && mainQuery.getSorter() != null
				&& mainQuery.getSorter().size() > 0) {
			exec.option().isIgnoreOrder = true;
		} else {
			exec.option().isIgnoreOrder = false;
		}

		return exec;
	}

	/**
	 * 检查字段如果是分录字段，则需要设置过滤分录，否则会取出所有的分录记录
	 * 
	 * @param queryPK
	 * @param entityViewInfo
	 * @param columns
	 * @throws BOSException
	 */
	protected void setRemoveEntry(String queryPK,
			EntityViewInfo entityViewInfo,
			String columns) throws BOSException {

		// For union queries the entity comes from the main sub-query, see getMainQueryInfo.
		QueryInfo queryInfo = getMainQueryInfo(queryPK);
		EntityObjectInfo entityInfo = (EntityObjectInfo) queryInfo
				.getMainObject().get("entityRef");

		// do nothing if no entity info
		if (entityInfo == null)
			return;

		Set<String> entries = new HashSet<String>();

		// 1. 将传入的该实体的对象所有下级对象找出来
		// 2. 找出当前对象与所有下级对象的链接字段
		// 3. 找出链接字段对应的entityObject
		// 4. 找出连接字段是否有composition关系，是则有分录

		Hashtable entities = EntityObjectInfo.getChildEntities(entityInfo);

		Iterator it = entities.keySet().iterator();

		// Only composition links whose client object is the main entity count as entries; other
		// child links are skipped.
		while (it != null && it.hasNext()) {
			LinkPropertyInfo prop = (LinkPropertyInfo) it.next();

			if (!prop.getRelationship().getClientObject()
					.equals(entityInfo))
				continue;

			EntityObjectInfo entryInfo = (EntityObjectInfo) entities.get(prop);
			if ("Composition"
					.equalsIgnoreCase(prop.getRelationship().getType()
							.getName())) {
				entries.add(prop.getName());
			}
		}

		// Entries are removed unless the selector names a field under one of them. For example,
		// with the entry link "entries", a selector containing "entries.amount" keeps entry rows.
		// With no composition links the flag is not touched.
		if (entries.size() > 0) {
			entityViewInfo.setRemoveEntry(true);

			for (String key : entries) {
				if (columns.contains(key + ".")) {
					entityViewInfo.setRemoveEntry(false);
					break;
				}
			}
		}
	}

	protected QueryInfo getMainQueryInfo(String queryPK) {
		QueryInfo queryInfo = MetaDataLoaderFactory.getRemoteMetaDataLoader().
				getQuery(com.dornemex.bos.metadata.MetaDataPK.create(queryPK));
		// For a union query, the sub-query with unionType "main" supplies the definition; if none
		// is marked, the union query itself is returned.
		if(queryInfo instanceof UnionQueryInfo) {
			UnionQueryInfo qinfo = (UnionQueryInfo)queryInfo;
			Iterator iterator = qinfo.getSubObjects().iterator();
			while(iterator.hasNext()) {
				SubQueryInfo sqinfo = (SubQueryInfo)iterator.next();
				if("main".equals(sqinfo.get("unionType"))) {
					queryInfo = sqinfo.getQueryRef();
					break;
				}
			}
		}
		return queryInfo;
	}
}
