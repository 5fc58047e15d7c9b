/*
 * Builds a bill's approval history as a list of string maps. Callers set the context and bill id,
 * and optionally a field list, before calling getHistory. getHistory picks a query from the field
 * list and filters it by assignment ids found by walking the process-instance tree in the
 * database. It then runs the query, cleans opinions, merges rows sharing an approval id and
 * flattens each row to five display strings. The remaining helpers turn query results into
 * column-name maps, join several queries with UNION, and read the boolean parameters that add org
 * columns to the default field list.
 */
package com.dornemex.bos.workflow.mobile.server;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.query.IQueryExecutor;
import com.dornemex.bos.dao.query.ISQLExecutor;
import com.dornemex.bos.dao.query.QueryExecutorFactory;
import com.dornemex.bos.dao.query.SQLExecutorFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.data.SortType;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.metadata.entity.SorterItemCollection;
import com.dornemex.bos.metadata.entity.SorterItemInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.bos.service.job.util.DbConnector;
import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.WfException;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.base.multiapprove.MultiApproveStatusEnum;
import com.dornemex.eas.base.param.util.ParamManager;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ApproveHisHelper {
	private static final Logger logger = Logger
			.getLogger(ApproveHisHelper.class);

	/**
	 * Comma-separated field list, read only by substring tests in getQuery; when null, checkFields
	 * fills in a default built from system parameters.
	 */
	private String fields = null;
	private String billid;
	private Context ctx;

	public void setFields(String f) {
		this.fields = f;
	}

	public void setBillId(String id) {
		this.billid = id;
	}

	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Needs setContext and setBillId first; query or filter failures surface as RuntimeException.
	 * Each merged row must carry the name, pass flag, activity name and a Timestamp createTime,
	 * since their values are converted with toString and format.
	 */
	public ArrayList<HashMap<String, String>> getHistory() throws IOException {
		checkFields();
		String query = getQuery();

		EntityViewInfo evi = getEntityViewInfo();

		ArrayList result = queryResult(query, evi);

		for (int i = 0; i < result.size(); i++) {
			HashMap m = (HashMap) result.get(i);
			// 先处理 opion字段
			Object opion = m.get("MultiApprove.opinion");
			// Opinions lose CR and LF, get ASCII double quotes turned into “ and lose single
			// quotes, so ok\r\nsay "yes" it's becomes oksay “yes” its; a missing opinion becomes
			// an empty string.
			if (opion != null) {
				m.put("MultiApprove.opinion", opion.toString()
						.replaceAll("[\n\r]", "").replaceAll("\"", "“")
						.replaceAll("'", ""));
			} else {
				m.put("MultiApprove.opinion", "");
			}
		}

		// 合并相同的行，仅在附件不同时合并
		result = mergeRows((ArrayList<HashMap<String, Object>>) result,
				"MultiApprove.id", new String[] { "Attachment.id",
						"Attachment.name" });

		// Merged rows hold the attachment columns as StringBuffers, but only the five display
		// values below are copied out, so attachments never reach the result.
		ArrayList newlist = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			HashMap m = (HashMap) result.get(i);
			HashMap n = new HashMap();
			n.put("personName", m.get("personId.name").toString());
			n.put("ispass", m.get("MultiApprove.isPass").toString());
			n.put("opinion", m.get("MultiApprove.opinion").toString());
			n.put("actdefName", m.get("AssignDetail.actdefName").toString());
			Date date = new Date();
			// The cast requires createTime to be a Timestamp or null.
			date = (Timestamp) m.get("MultiApprove.createTime");
			// The pattern prints no year. HH is the 24-hour clock, so 14:05
			// on 7 March prints as 03-07 14:05.
			SimpleDateFormat s = new SimpleDateFormat("MM-dd HH:mm");
			n.put("createTime", s.format(date));
			newlist.add(n);
		}
		return newlist;
	}

	private ArrayList<HashMap<String, Object>> queryResult(String query, EntityViewInfo evi) {
		ArrayList result;
		try {
			result = query(query, evi, this.ctx, false);
		} catch (Exception e) {
			throw new RuntimeException("query failed. {" + query + "}", e);
		}
		return result;
	}

	/**
	 * A plain substring test, so any field containing AdminOrgUnit or Position selects the
	 * position-aware query; the default list has them only when a show parameter is true.
	 */
	private String getQuery() {
		String query = "com.dornemex.eas.base.multiapprove.app.MultiApproveQuery";
		if ((this.fields.indexOf("AdminOrgUnit") >= 0)
				|| (this.fields.indexOf("Position") >= 0)) {
			query = "com.dornemex.eas.base.multiapprove.app.MultiApproveWithPositionQuery";
		}
		return query;
	}

	/**
	 * Newest approvals come first. mergeRows joins only consecutive rows with the same
	 * MultiApprove.id, and this sort keeps one approval's attachment rows together because they
	 * share its createTime.
	 */
	private EntityViewInfo getEntityViewInfo() {
		FilterInfo filter = getFilter();
		EntityViewInfo evi = new EntityViewInfo();
		SorterItemInfo info = new SorterItemInfo("MultiApprove.createTime");
		info.setSortType(SortType.DESCEND);
		evi.getSorter().add(info);
		evi.setFilter(filter);
		return evi;
	}

	/**
	 * Work-item and process-instance ids are resolved to the bill id for the filter; when a
	 * process instance has no assignments, the raw id is used instead.
	 */
	public FilterInfo getApproveFilter(String billId) throws Exception {
		String[] assignIds = getApproveAssignIds(billId);
		String resolvedId = toBillId(billId);
		return generateMultiApproveFilter(resolvedId != null ? resolvedId : billId, assignIds);
	}

	public String[] getApproveAssignIds(String billId) throws Exception {
		return getApproveAssignIds(billId, "T_WFR_ASSIGNDETAIL",
				"t_wfr_procinst");
	}

	/**
	 * Returns null when the bill has no process instance or no matching assignments. Otherwise it
	 * finds one instance, climbs to its root, collects every descendant, and selects the
	 * assignments of the bill in any visited instance.
	 */
	private String[] getApproveAssignIds(String billId, String assignTable,
			String procTable) throws Exception {
		if (billId == null) {
			throw new NullPointerException("单据ID为空！");
		}
		// Ids containing an apostrophe are refused before any lookup.
		if (billId.indexOf('\'') >= 0) {
			throw new Exception("非法访问!");
		}
		String procInstId = null;
		// Assignment ids supply both their process instance and their business-object ids;
		// process-instance ids are mapped back to a bill id, and an unmapped one ends the search
		// with null.
		if (billId.endsWith("WFWKITEM")) {
			IEnactmentService svc = EnactmentServiceFactory
					.createEnactService(this.ctx);
			AssignmentInfo assign = svc.getAssignmentById(billId);
			procInstId = assign.getProcInstId();
			billId = assign.getBizObjectIds();
		} else if (billId.endsWith("WFPCINST")) {
			procInstId = billId;
			billId = toBillId(procInstId);
			if (billId == null) {
				return null;
			}
		}
		// With the default table, the first instance holding the bill, as reported by the
		// enactment service, replaces any instance found above.
		if (procTable.equals("t_wfr_procinst")) {
			IEnactmentService svc = EnactmentServiceFactory
					.createEnactService(this.ctx);
			ProcessInstInfo[] infos = svc
					.getProcessInstanceByHoldedObjectId(billId);
			if ((infos != null) && (infos.length > 0)) {
				procInstId = infos[0].getProcInstId();
			}
		}
		PreparedStatement smt = null;
		ResultSet rs = null;
		Connection cn = DbConnector.getConnection(this.ctx);
		try {
			String sql = null;
			// Fallback: the instance of the bill's most recent assignment, using SQL Server style
			// top 1.
			if (procInstId == null) {
				sql = "select top 1 fprocinstid from " + assignTable
						+ " where fbizobjid=? order by fcreatedtime desc";
				smt = prepare(cn, smt, sql, Collections.singletonList(billId));
				rs = smt.executeQuery();
				if (!rs.next()) {
					return null;
				}
				procInstId = rs.getString(1);
			}
			// Records every instance visited upward and downward; all of them feed the final
			// assignment query.
			HashSet accessed = new HashSet();
			accessed.add(procInstId);
			// Climbs parent links until a row is missing or has a null parent. For A under B under
			// C, it ends at C with accessed {A,B,C}; revisiting an id throws instead of looping.
			while (true) {
				sql = "select fparentprocinstid from " + procTable
						+ " where fprocinstid=?";
				smt = prepare(cn, smt, sql, Collections
						.singletonList(procInstId));
				rs = smt.executeQuery();
				if (!rs.next())
					break;
				String tmp = rs.getString(1);
				if (tmp == null)
					break;
				if (accessed.contains(tmp)) {
					throw new Exception(String.valueOf(procInstId)
							+ "流程实例的父实例层次关系错误：互为父实例！");
				}
				procInstId = tmp;
				accessed.add(procInstId);
			}

			// Breadth-first descent from the root, one query per level over all ids of that level.
			// For root C with children B and D, and A under B, the levels run {C}, {B,D}, {A},
			// then no children.
			ArrayList procInstIds = new ArrayList();
			procInstIds.add(procInstId);
			while (true) {
				sql = "select fprocinstid from " + procTable
						+ " where fparentprocinstid in("
						+ placeholders(procInstIds.size()) + ")";
				smt = prepare(cn, smt, sql, procInstIds);
				rs = smt.executeQuery();
				ArrayList children = new ArrayList();
				while (rs.next()) {
					procInstId = rs.getString(1);
					accessed.add(procInstId);
					children.add(procInstId);
				}
				if (children.size() == 0) {
					break;
				}
				procInstIds = children;
			}
			// Parameter order must match the SQL: the bill id for fbizobjid first, then one
			// instance id per placeholder.
			ArrayList params = new ArrayList();
			params.add(billId);
			Iterator it = accessed.iterator();
			while (it.hasNext()) {
				params.add(it.next());
			}
			// Keeps only assignments whose fstate column equals 16.
			sql = "SELECT fassignid FROM " + assignTable
					+ " WHERE fbizobjid=? AND FPROCINSTID IN("
					+ placeholders(accessed.size()) + ") AND fstate=" + 16;
			smt = prepare(cn, smt, sql, params);
			rs = smt.executeQuery();
			ArrayList assignIds = new ArrayList();
			while (rs.next()) {
				assignIds.add(rs.getString(1));
			}
			if (assignIds.size() == 0) {
				return null;
			}
			return (String[]) assignIds.toArray(new String[assignIds.size()]);
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Throwable e) {
				}
			if (smt != null)
				try {
					smt.close();
				} catch (Throwable e) {
				}
			try {
				cn.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Ids without either suffix are returned unchanged. A process-instance id maps to its first
	 * assignment's business-object ids, or to null when it has none.
	 */
	private String toBillId(String id) throws WfException, BOSException {
		if (id.endsWith("WFWKITEM")) {
			AssignmentInfo assign = EnactmentServiceFactory.createEnactService(
					this.ctx).getAssignmentById(id);
			id = assign.getBizObjectIds();
		} else if (id.endsWith("WFPCINST")) {
			IEnactmentService svc = EnactmentServiceFactory
					.createEnactService(this.ctx);
			AssignmentInfo[] assigns = svc.getAssignmentByProcInstId(id);
			if ((assigns == null) || (assigns.length == 0)) {
				return null;
			}
			id = assigns[0].getBizObjectIds();
		}
		return id;
	}

	private ResultSet executeQuery(Statement smt, String sql)
			throws SQLException {
		return smt.executeQuery(sql);
	}

	/**
	 * Closes the previous statement so one variable can be reused per step. Every parameter is
	 * bound as a string in iteration order, and String.valueOf turns null into "null".
	 */
	private PreparedStatement prepare(Connection cn, PreparedStatement prior,
			String sql, Collection params) throws SQLException {
		if (prior != null) {
			try {
				prior.close();
			} catch (Throwable e) {
			}
		}
		PreparedStatement ps = cn.prepareStatement(sql);
		int index = 1;
		for (Object p : params) {
			ps.setString(index++, String.valueOf(p));
		}
		return ps;
	}

	/**
	 * Builds a comma-joined list of question marks: 3 gives ?,?,? and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Filters on bill id, SUBMIT status and assignment. With ids, the assignment must be one of
	 * them; with null, it must equal a single space.
	 */
	public FilterInfo generateMultiApproveFilter(String billId,
			String[] assignIds) throws Exception {
		FilterInfo filter = new FilterInfo();
		filter.getFilterItems().add(new FilterItemInfo("billId", billId));
		filter.getFilterItems().add(
				new FilterItemInfo("status", MultiApproveStatusEnum.SUBMIT
						.getValue()));
		if (assignIds != null) {
			HashSet ids = new HashSet();
			for (int i = 0; i < assignIds.length; i++) {
				ids.add(assignIds[i]);
			}
			filter.getFilterItems().add(
					new FilterItemInfo("assignment", ids, CompareType.INCLUDE));
		} else {
			filter.getFilterItems().add(new FilterItemInfo("assignment", " "));
		}

		return filter;
	}

	/**
	 * Wraps checked exceptions from the filter lookup so getEntityViewInfo can stay unchecked.
	 */
	private FilterInfo getFilter() {
		FilterInfo filter;
		try {
			filter = getApproveFilter(this.billid);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return filter;
	}

	/**
	 * Fills the default field list only when none was set; a parameter read failure counts as
	 * false. With both parameters true, AdminOrgUnit.name, Position.name and
	 * AdminOrgUnit.displayName are inserted before createTime; with only the full-name parameter,
	 * just the last two are inserted.
	 */
	private void checkFields() {
		if (this.fields == null) {
			StringBuilder s = new StringBuilder(300);
			s
					.append("AssignDetail.actdefName,MultiApprove.isPass,MultiApprove.handlerOpinion");
			s.append(",MultiApprove.opinion");
			s.append(",personId.name");

			boolean b1;
			try {
				b1 = showMultiapprovePersonOrg();
			} catch (BOSException e) {
				b1 = false;
			}
			boolean b2;
			try {
				b2 = showMultiapproveOrgFullName();
			} catch (BOSException e) {
				b2 = false;
			}
			if (b1) {
				s.append(",AdminOrgUnit.name");
			}
			if ((b1) || (b2)) {
				s.append(",Position.name");
			}
			if (b2) {
				s.append(",AdminOrgUnit.displayName");
			}
			s.append(",MultiApprove.createTime,Attachment.name");

			this.fields = s.toString();
		}
	}

	/**
	 * Returns null unchanged. The input list is cleared and refilled with the merged rows, so the
	 * caller's list and the returned list hold the same rows. Every row needs a non-null key.
	 */
	public static ArrayList<HashMap<String, Object>> mergeRows(
			ArrayList<HashMap<String, Object>> rows, String keyField,
			String[] mergeFields) {
		if (rows == null) {
			return rows;
		}
		ArrayList array = new ArrayList();
		Object prior = null;
		StringBuffer[] mergedValues = new StringBuffer[mergeFields.length];
		for (int i = 0; i < rows.size(); i++) {
			HashMap item = (HashMap) rows.get(i);
			Object value = item.get(keyField);
			Object[] tmp = new Object[mergeFields.length];
			for (int j = 0; j < mergeFields.length; j++) {
				tmp[j] = item.get(mergeFields[j]);
				if (tmp[j] == null) {
					tmp[j] = "";
				}
			}
			// A key differing from the previous row starts an output row whose merge fields become
			// StringBuffers seeded with its values, missing values as empty strings.
			if (!value.equals(prior)) {
				array.add(item);
				for (int j = 0; j < mergeFields.length; j++) {
					mergedValues[j] = new StringBuffer().append(tmp[j]);
					item.put(mergeFields[j], mergedValues[j]);
				}
				prior = value;
			} else {
				boolean needMerge = false;
				for (int j = 0; j < mergeFields.length; j++) {
					String s = (String) tmp[j];
					// If any field's value is not yet a substring of its buffer, every field gets
					// ", value" appended, keeping them aligned. For attachments a1 then a2 the ids
					// become "a1, a2"; a1 after a12 counts as present.
					if ((s != null) && (mergedValues[j].indexOf(s) < 0)) {
						needMerge = true;
						break;
					}
				}
				if (needMerge)
					for (int j = 0; j < mergeFields.length; j++) {
						String s = (String) tmp[j];
						if (s == null)
							s = "";
						mergedValues[j].append(", ").append(s);
					}
			}
		}
		rows.clear();
		rows.addAll(array);
		return array;
	}

	public ArrayList query(String pkFieldName, String[] pkIds,
			String queryMetaData, Context ctx) throws BOSException,
			SQLException {
		return query(pkFieldName, pkIds, queryMetaData, null, ctx);
	}

	public ArrayList query(String pkFieldName, String[] pkIds,
			String queryMetaData, String orderBy, Context ctx)
			throws BOSException, SQLException {
		return query(pkFieldName, pkIds, queryMetaData, orderBy, null, ctx);
	}

	/**
	 * Null and empty ids are skipped and duplicates collapse; with none left, an empty list
	 * returns without a query. orderBy takes entries like "name desc,number"; only a lowercase
	 * desc suffix descends. Selectors are split on commas without trimming.
	 */
	public ArrayList query(String pkFieldName, String[] pkIds,
			String queryMetaData, String orderBy, String selectors, Context ctx)
			throws BOSException, SQLException {
		EntityViewInfo viewInfo = new EntityViewInfo();
		HashSet idList = new HashSet();
		for (String s : pkIds) {
			if ((s == null) || (s.length() == 0)) {
				continue;
			}
			idList.add(s);
		}
		if (idList.size() == 0) {
			return new ArrayList();
		}
		FilterInfo filter = new FilterInfo();
		filter.getFilterItems().add(
				new FilterItemInfo(pkFieldName, idList, CompareType.INCLUDE));
		viewInfo.setFilter(filter);
		if (selectors != null) {
			SelectorItemCollection coll = new SelectorItemCollection();
			String[] tmp = selectors.split(",");
			for (int i = 0; i < tmp.length; i++) {
				coll.add(tmp[i]);
			}
			viewInfo.setSelector(coll);
		}
		if ((orderBy != null) && (orderBy.length() > 0)) {
			SorterItemCollection coll = new SorterItemCollection();
			String[] array = orderBy.split(",");
			for (String item : array) {
				int i = item.indexOf(' ');
				String field;
				SortType type;
				if (i < 0) {
					field = item;
					type = SortType.ASCEND;
				} else {
					field = item.substring(0, i);
					type = item.substring(i + 1).equals("desc") ? SortType.DESCEND
							: SortType.ASCEND;
				}
				SorterItemInfo info = new SorterItemInfo(field);
				info.setSortType(type);
				coll.add(info);
			}
			viewInfo.setSorter(coll);
		}

		return query(queryMetaData, viewInfo, ctx);
	}

	public ArrayList<HashMap<String, Object>> query(String queryMetaData,
			EntityViewInfo evi) throws SQLException, BOSException {
		return query(queryMetaData, evi, this.ctx);
	}

	public ArrayList<HashMap<String, Object>> query(String queryMetaData,
			EntityViewInfo evi, Context ctx) throws SQLException, BOSException {
		return query(queryMetaData, evi, ctx, false);
	}

	/**
	 * Runs with enum translation on and permission checks off, then converts the rows to maps.
	 */
	public ArrayList<HashMap<String, Object>> query(String queryMetaData,
			EntityViewInfo evi, Context ctx, boolean isIgnoreUpperLowerCase)
			throws SQLException, BOSException {
		MetaDataPK query = new MetaDataPK(queryMetaData);
		IQueryExecutor exec = QueryExecutorFactory.getLocalInstance(ctx, query);
		exec.setObjectView(evi);
		exec.option().isAutoTranslateEnum = true;
		exec.option().isIgnorePermissionCheck = true;
		IRowSet set = exec.executeQuery();
		return recordSet2ArrayList(set, isIgnoreUpperLowerCase);
	}

	/**
	 * Takes each query's SQL for the same view and cuts it at its first ORDER BY. The pieces are
	 * joined as SELECT * FROM (q1 UNION q2) WFTEMPTAB, and the first ORDER BY found is appended
	 * after the alias. A single query yields the same wrapper with no UNION.
	 */
	public ArrayList<HashMap<String, Object>> queryUnion(
			String[] queryMetaData, EntityViewInfo evi, Context ctx,
			String[] changeKeys, boolean isIgnoreUpperLowerCase)
			throws SQLException, BOSException {
		IRowSet set = null;
		StringBuffer sb = new StringBuffer("SELECT * FROM (");
		String orderByStr = null;
		for (int i = 0; i < queryMetaData.length; i++) {
			MetaDataPK query = MetaDataPK.create(queryMetaData[i]);
			IQueryExecutor exec = QueryExecutorFactory.getLocalInstance(ctx,
					query);
			exec.setObjectView(evi);
			exec.option().isAutoTranslateEnum = true;
			exec.option().isIgnorePermissionCheck = true;
			String sql = exec.getSQL();
			int orderByIndex = sql.indexOf("ORDER BY");
			if (orderByStr == null && orderByIndex > 0) {
				orderByStr = sql.substring(orderByIndex);
			}
			if (i != 0) {				
				sb.append(" UNION ");
			}
			if (orderByIndex>0) {
				sb.append(sql.substring(0, orderByIndex));
			} else {
				sb.append(sql);
			}
		}
		sb.append(") WFTEMPTAB ");
		if (!StringUtils.isEmpty(orderByStr)) {
			sb.append(orderByStr);
		}
		ISQLExecutor sqlExecutor = SQLExecutorFactory.getLocalInstance(ctx,sb.toString());
		set = sqlExecutor.executeSQL();
		return recordSet2ArrayList(set, changeKeys, isIgnoreUpperLowerCase);
	}

	public static ArrayList<HashMap<String, Object>> recordSet2ArrayList(
			IRowSet set) throws SQLException {
		return recordSet2ArrayList(set, false);
	}

	public static ArrayList<HashMap<String, Object>> recordSet2ArrayList(
			IRowSet set, boolean isIgnoreUpperLowerCase) throws SQLException {
		return recordSet2ArrayList(set, null, isIgnoreUpperLowerCase);
	}

	/**
	 * One map per row, keyed by column name; an empty row set gives an empty list. With the
	 * lower-case flag, keys are lower-cased and changeKeys is ignored. Otherwise a column matching
	 * a change key case-insensitively takes that key's spelling, so column FNAME with change key
	 * fName is stored under fName.
	 */
	public static ArrayList<HashMap<String, Object>> recordSet2ArrayList(
			IRowSet set, String[] changeKeys, boolean isIgnoreUpperLowerCase)
			throws SQLException {
		ArrayList list = new ArrayList(set.size());
		if (set.first()) {
			ResultSetMetaData meta = set.getMetaData();
			do {
				int count = meta.getColumnCount();
				HashMap item = new HashMap(count);
				if (isIgnoreUpperLowerCase) {
					for (int i = 1; i <= count; i++) {
						item.put(meta.getColumnName(i).toLowerCase(), set
								.getObject(i));
					}
				} else {

					for (int i = 1; i <= count; i++) {
						String key = meta.getColumnName(i);
						if (changeKeys != null) {
							for (int j = 0; j < changeKeys.length; j++) {
								if (key.equalsIgnoreCase(changeKeys[j])) {
									key = changeKeys[j];
									break;
								}
							}
						}
						item.put(key, set.getObject(i));
					}
				}
				list.add(item);
			} while (set.next());
		}
		return list;
	}

	public boolean showMultiapprovePersonOrg() throws BOSException {
		return paramValueIsTrue("showMultiapprovePersonOrg");
	}

	public boolean showMultiapproveOrgFullName() throws BOSException {
		return paramValueIsTrue("showMultiapproveOrgFullName");
	}

	/**
	 * A parameter read failure counts as false here.
	 */
	public boolean showMultiapprovePersonOrOrg() {
		try {
			if ((showMultiapprovePersonOrg())
					|| (showMultiapproveOrgFullName()))
				return true;
		} catch (BOSException e) {
			return false;
		}
		return false;
	}

	/**
	 * A null or empty name returns false without a lookup. The parameter is read with two null
	 * arguments and is true only for a case-insensitive "true". Lookup failures are rethrown as
	 * BOSException.
	 */
	public boolean paramValueIsTrue(String param) throws BOSException {
		if (StringUtils.isEmpty(param))
			return false;
		String result = null;
		try {
			result = ParamManager.getParamValue(null, null, param);
		} catch (Exception e) {
			throw new BOSException(e);
		}
		if ((result != null) && (result.equalsIgnoreCase("true"))) {
			return true;
		}
		return false;
	}
}
