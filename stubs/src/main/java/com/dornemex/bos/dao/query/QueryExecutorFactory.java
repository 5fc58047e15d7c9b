// Stand-in for the ERP host: query executors. A query (rows of T_MD_QUERY and T_MD_QUERYFIELD, or a JoinQueryInfo
// named at run time) is its main entity seen through its fields; the executor builds the SQL of the view (the
// query's fields unless the view selects others, plus the properties the filter and sorter name) through
// ORMappingUtils, runs it on the host database, sorts, counts and pages it. Earlier runs are kept by uuid for later pages.
package com.dornemex.bos.dao.query;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.impl.ORMappingUtils;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.metadata.entity.SorterItemInfo;
import com.dornemex.bos.metadata.query.JoinQueryInfo;
import com.dornemex.bos.metadata.query.PropertyUnitInfo;
import com.dornemex.bos.metadata.query.QueryFieldInfo;
import com.dornemex.bos.metadata.query.SubEntityInfo;
import com.dornemex.bos.metadata.query.util.QuerySqlAccess;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.jdbc.rowset.impl.DynamicRowSet;
import com.dornemex.util.Uuid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryExecutorFactory {
	private static final Map<Uuid, Object[]> RUNS = Collections.synchronizedMap(new LinkedHashMap<Uuid, Object[]>() {
		private static final long serialVersionUID = 1L;

		protected boolean removeEldestEntry(Map.Entry<Uuid, Object[]> eldest) {
			return size() > 200;
		}
	});

	public static IQueryExecutor getLocalInstance(Context ctx, IMetaDataPK queryPK) {
		return new Executor(ctx, queryPK);
	}

	public static IQueryExecutor getRemoteInstance(IMetaDataPK queryPK) {
		return new Executor(null, queryPK);
	}

	public static IQueryExecutor getRemoteInstanceWithObjectContext(IMetaDataPK queryPK, Context ctx) {
		return new Executor(ctx, queryPK);
	}

	private static class Executor implements IQueryExecutor {
		private final Context ctx;
		private final IMetaDataPK queryPK;
		private final QueryExecutorOption option = new QueryExecutorOption();
		private EntityViewInfo view = new EntityViewInfo();

		Executor(Context ctx, IMetaDataPK queryPK) {
			this.ctx = ctx;
			this.queryPK = queryPK;
		}

		public QueryExecutorOption option() {
			return option;
		}

		public void setObjectView(EntityViewInfo view) {
			this.view = view == null ? new EntityViewInfo() : view;
		}

		public EntityViewInfo getObjectView() {
			if (view.getSelector() == null)
				view.setSelector(new SelectorItemCollection());
			return view;
		}

		public String getSQL() throws BOSException {
			return (String) build()[0];
		}

		public IRowSet executeQuery() throws BOSException {
			return executeQuery(0, 0);
		}

		public IRowSet executeQuery(int start, int length) throws BOSException {
			Object[] run = build();
			return page((String) run[0], (List<?>) run[1], start, length);
		}

		public IRowSet executeQueryForRealPage(int start, int length) throws BOSException {
			return executeQuery(start, length);
		}

		public int getRowCountByFields(String[] fields) throws BOSException {
			Object[] run = build();
			return count((String) run[0], (List<?>) run[1]);
		}

		public IRowSet executeQuery(Uuid uuid, int start, int length) throws BOSException {
			Object[] run = RUNS.get(uuid);
			if (run == null)
				throw new BOSException("no query run " + uuid);
			return page((String) run[0], (List<?>) run[1], start, length);
		}

		public Map<String, Object> doAllQueryTask(Uuid uuid, int start, int length, String[] keys, boolean isFirstTime) throws BOSException {
			return doAllQueryTask(uuid, start, length, keys, isFirstTime, null);
		}

		public Map<String, Object> doAllQueryTask(Uuid uuid, int start, int length, String[] keys, boolean isFirstTime, String keyField)
				throws BOSException {
			Object[] run = uuid == null ? null : RUNS.get(uuid);
			if (run == null) {
				run = build();
				uuid = Uuid.create();
				RUNS.put(uuid, run);
			}
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("rowSet", page((String) run[0], (List<?>) run[1], start, length));
			result.put("rowCount", Integer.valueOf(count((String) run[0], (List<?>) run[1])));
			result.put("uuid", uuid);
			return result;
		}

		/** The SQL of the query with this view (with its ORDER BY) and its parameters. */
		private Object[] build() throws BOSException {
			try {
				Connection cn = EJBFactory.getConnection(ctx);
				String mainType;
				List<String> fields = new ArrayList<String>();
				try {
					PreparedStatement ps = cn.prepareStatement("SELECT FMAINTYPE FROM T_MD_QUERY WHERE FFULLNAME = ?");
					ps.setString(1, queryPK.getFullName());
					ResultSet rs = ps.executeQuery();
					JoinQueryInfo named = JoinQueryInfo.getNamed(queryPK.getFullName());
					boolean stored = rs.next();
					if (!stored && named == null)
						throw new BOSException("query not found: " + queryPK.getFullName());
					mainType = stored ? rs.getString(1) : ((SubEntityInfo) named.getMainObject()).getEntityRef().getType().toString();
					ps = cn.prepareStatement("SELECT FNAME FROM T_MD_QUERYFIELD WHERE FQUERY = ? ORDER BY FSEQ");
					ps.setString(1, queryPK.getFullName());
					rs = ps.executeQuery();
					while (rs.next())
						fields.add(rs.getString(1));
				} finally {
					cn.close();
				}
				List<String> selected = new ArrayList<String>();
				SelectorItemCollection sic = view.getSelector();
				for (int i = 0; sic != null && i < sic.size(); i++)
					selected.add(sic.get(i).getPropertyName());
				if (selected.isEmpty())
					selected.addAll(fields);
				for (int i = 0; view.getFilter() != null && i < view.getFilter().getFilterItems().size(); i++)
					addOnce(selected, view.getFilter().getFilterItems().get(i).getPropertyName());
				for (int i = 0; view.getSorter() != null && i < view.getSorter().size(); i++)
					addOnce(selected, view.getSorter().get(i).getPropertyName());
				EntityViewInfo v = new EntityViewInfo();
				SelectorItemCollection all = new SelectorItemCollection();
				for (String s : selected)
					all.add(s);
				v.setSelector(all);
				v.setFilter(view.getFilter());
				JoinQueryInfo jq = ORMappingUtils.getQueryByEntityView(BOSObjectType.create(mainType), v, ctx);
				QuerySqlAccess access = new QuerySqlAccess(ctx, jq);
				StringBuilder sql = new StringBuilder(access.getSql());
				String sep = " ORDER BY ";
				for (int i = 0; view.getSorter() != null && i < view.getSorter().size(); i++) {
					SorterItemInfo item = view.getSorter().get(i);
					String unit = unitName(jq, item.getPropertyName());
					if (unit == null)
						continue;
					sql.append(sep).append('"').append(unit).append("\" ").append(item.getSortType() == null ? "ASC" : item.getSortType().getSql());
					sep = ", ";
				}
				return new Object[] { sql.toString(), new ArrayList<Object>(access.getParameters()) };
			} catch (BOSException e) {
				throw e;
			} catch (Exception e) {
				throw new BOSException(e.getMessage(), e);
			}
		}

		private static void addOnce(List<String> list, String name) {
			if (name != null && !list.contains(name))
				list.add(name);
		}

		/** The selected unit of a property path, which a joined one is named by too; null when there is none. */
		private static String unitName(JoinQueryInfo jq, String path) {
			for (int i = 0; i < jq.getUnits().size(); i++) {
				PropertyUnitInfo u = jq.getUnits().get(i);
				if (u instanceof QueryFieldInfo && u.getName().equals(path))
					return path;
			}
			return null;
		}

		private IRowSet page(String sql, List<?> params, int start, int length) throws BOSException {
			try {
				Connection cn = EJBFactory.getConnection(ctx);
				try {
					PreparedStatement ps = cn.prepareStatement(sql);
					for (int i = 0; i < params.size(); i++)
						ps.setObject(i + 1, params.get(i));
					if (length > 0)
						ps.setMaxRows(start + length);
					ResultSet rs = ps.executeQuery();
					for (int i = 0; i < start && rs.next(); i++)
						;
					DynamicRowSet rowSet = new DynamicRowSet();
					rowSet.populate(rs);
					return rowSet;
				} finally {
					cn.close();
				}
			} catch (SQLException e) {
				throw new BOSException(e.getMessage(), e);
			}
		}

		private int count(String sql, List<?> params) throws BOSException {
			int order = sql.indexOf(" ORDER BY \"");
			String inner = order < 0 ? sql : sql.substring(0, order);
			try {
				Connection cn = EJBFactory.getConnection(ctx);
				try {
					PreparedStatement ps = cn.prepareStatement("SELECT COUNT(*) FROM (" + inner + ") Q");
					for (int i = 0; i < params.size(); i++)
						ps.setObject(i + 1, params.get(i));
					ResultSet rs = ps.executeQuery();
					rs.next();
					return rs.getInt(1);
				} finally {
					cn.close();
				}
			} catch (SQLException e) {
				throw new BOSException(e.getMessage(), e);
			}
		}
	}
}
