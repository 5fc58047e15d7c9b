/*
 * Builds, pages and runs the workflow list queries (to-do, done, my-done and my-doing) for the
 * calling user, then turns each row into a map for the client. getListSqlByLocale or getListSql
 * picks a base statement from SQLContants by the request's "type" and appends filters. The filter
 * builders add "?" placeholders and push the matching values onto one shared list, whose order
 * must match placeholder order. getRowSet wraps the statement through getLimitForRealPage for the
 * connection's database type, binds the list and decorates each row with bill names, process
 * topics, participants, option type and avatar URLs. getRowSetCount counts the same filtered rows.
 */
package com.dornemex.mbos.apiserver.impl.v113;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.SQLDataException;
import com.dornemex.bos.dao.query.server.QueryConnectionProvider;
import com.dornemex.bos.metadata.IMetaDataLoader;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.query.util.QuerySQLFormater;
import com.dornemex.bos.sql.KSqlUtil;
import com.dornemex.bos.sql.SqlTranslateException;
import com.dornemex.bos.sql.TransUtil;
import com.dornemex.bos.sql.dom.SqlSelect;
import com.dornemex.bos.sql.dom.SqlSelectLimit;
import com.dornemex.bos.sql.formater.FormatOptions;
import com.dornemex.bos.sql.formater.SQLFormater;
import com.dornemex.bos.sql.parser.SelectParser;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.WfException;
import com.dornemex.bos.workflow.metas.WfAssignmentState;
import com.dornemex.bos.workflow.metas.WfState;
import com.dornemex.bos.workflow.mobile.server.PageList;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.lightapp.wx.WXUtil;
import com.dornemex.mbos.dingtalk.DingtalkAPIFactory;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.db.SQLUtils;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ListDataHelper {

	private static final Logger logger = Logger.getLogger(ListDataHelper.class);

	/**
	 * Returns the number of rows the getListSql statement matches, as the string read from
	 * count(*). Any failure is logged at debug level and "" is returned instead of an exception.
	 */
	public static String getRowSetCount(Context ctx, @SuppressWarnings("rawtypes") Map paramMap) throws Exception {
		String num = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection cn = null;

		try {
			// The caller id goes first because getListSql only appends values after it, and the
			// loop below binds them as parameters 1..n in list order.
			List<String> list = new ArrayList<String>();
			list.add(ctx.getCaller().toString());
			String sql = ListDataHelper.getListSql(paramMap, list);
			cn = QueryConnectionProvider.getConnection(ctx);
			// Removes everything from the first "order by" to the end of the string, because the
			// statement is about to become a derived table. Each word must be all lower or all
			// upper case to match. Example: "select ... where x=? order by fcreatedtime DESC"
			// becomes "select ... where x=? ".
			sql = sql.replaceAll("(order|ORDER)[\\s]+(by|BY)[\\s\\S]+", "");
			sql = new StringBuilder().append("SELECT count(*) FROM (").append(sql).append(") m").toString();
			stmt = cn.prepareStatement(sql);
			for (int i = 0; i < list.size(); i++) {
				stmt.setString((i + 1), list.get(i));
			}
			rs = stmt.executeQuery();
			// A count query yields one row, so the loop just keeps the value of the last row read;
			// with no row, num stays "".
			while (rs.next()) {
				num = rs.getString(1);
			}
		} catch (Exception ex) {
			ListDataHelper.logger
					.debug(new StringBuilder().append("innerGetRowSet() sql: ").append(ex.getMessage()).toString());
		} finally {
			SQLUtils.cleanup(rs, stmt, cn);
		}
		return num;
	}

	/**
	 * 分页查询流程列表
	 */
	public static PageList getRowSet(Context ctx, @SuppressWarnings("rawtypes") Map paramMap, int start, int length, String openId) throws Exception {
		// The type value selects the list kind. It also decides below how fstate is converted and
		// which lookups run for each row.
		String type = StringUtils.decode((String) paramMap.get("type"));
		List<String> list = new ArrayList<String>();
		list.add(ctx.getCaller().toString());
		String sql = "";
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PageList resultList = null;
		int txIsolation = -1;
		try {
			// A length of 0 passes the check. On the ROWNUM path it becomes "RN > start AND RN <=
			// start", which matches no rows.
			if (start < 0) {
				throw new IllegalArgumentException(new StringBuilder().append("getRowSet: start = ").append(start).toString());
			}
			if (length < 0) {
				throw new IllegalArgumentException(new StringBuilder().append("getRowSet: length = ").append(length).toString());
			}
			// top is the 1-based index of the last wanted row. Example: start=0, length=15 gives
			// top=15, the first page of 15.
			int top = start + length;
			cn = QueryConnectionProvider.getConnection(ctx);
			// dbType is used twice: getListSqlByLocale skips the singleDoneAssign wrapping when it
			// is 3, and getLimitForRealPage picks the paging syntax from it.
			int dbType = KSqlUtil.getDbType(cn);
			sql = getListSqlByLocale(ctx,dbType,paramMap, list);
			
			// The returned start is how many leading rows the loop below must still discard
			// itself. It is non-zero on the getLimitStringForMSSqlSrv path and the plain one. Example:
			// start=20, length=10 gives top=30; that path fetches 30 rows and the loop skips 20,
			// while the ROWNUM path fetches rows 21..30 with start 0.
			LimitInfo limit = ListDataHelper.getLimitForRealPage(dbType, sql, start, top);
        	sql = limit.sql;
        	
			// The limited SQL keeps every placeholder from the builders, so the list is bound
			// unchanged and in order.
			stmt = cn.prepareStatement(sql);
			for (int i = 0; i < list.size(); i++) {
				stmt.setString((i + 1), list.get(i));
			}
			
			rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			String columnName = null;
			Object columnObj = null;
			IMetaDataLoader loader = MetaDataLoaderFactory.getLocalMetaDataLoader(ctx);
			// Only the ftime column is formatted with this pattern; every other column keeps its
			// JDBC object.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
			resultList = new PageList();
			HashMap map = null;
			
            // startPos counts the leading rows already discarded, compared against limit.start.
            int startPos = 0;
            Map<String, String> idMap= new HashMap<String, String>();
            // The session's "from" value picks the user-mapping table for each row and decides
            // whether avatar URLs are fetched after the loop.
            SessionInfo sessionInfo = SessionManager.currentSessionInfo();
            String from = sessionInfo.getFrom();
            // Process instance ids are gathered only for the mydoing type, so the average-time
            // lookup gets an empty list for every other type.
            List<String> procinstIds = new ArrayList<String>();
            while (rs.next()) {
                //跳过该SQL语句中的前limit.start个记录
                if (startPos < limit.start) {
                    startPos++;
                    continue;
                }
				map = new HashMap();
				for (int j = 1; j <= count; j++) {
					// Keys are lower-cased so later lookups such as "fprocinstid" or "fassignid"
					// work whatever case the driver reports.
					columnName = meta.getColumnName(j).toLowerCase();
					columnObj = rs.getObject(j);

					if ("fprocinstid".equalsIgnoreCase(columnName)) {
						if ("mydoing".equals(type)) {
							procinstIds.add((String) columnObj);
						}
					}
					String searchValue = StringUtils.decode((String) paramMap.get("searchValue"));
					if ("fstate".equalsIgnoreCase(columnName) && !"todo".equals(type)) {
						if ("havedo".equals(type)) {
							map.put(columnName, WfAssignmentState.getEnum(Integer.parseInt((columnObj.toString()))).toString());
						} else {
							map.put(columnName, WfState.getEnum(columnObj.toString()).toString());
						}
					} else {
						// The bill id's BOSUuid type gives the entity, whose alias becomes
						// billName. If that alias is empty the alias for Locale "l2" is tried. A
						// lookup failure leaves billName as "" and is only logged. billName is set
						// only for a non-empty id, but fbizobjid is always stored.
						if ("fbizobjid".equalsIgnoreCase(columnName)) {
							String fbizobjid = columnObj == null ? null : columnObj.toString();
							if (!StringUtils.isEmpty(fbizobjid)) {
								String billName = "";
								try {
			
									BOSObjectType typeName = BOSUuid.read(fbizobjid)
											.getType();
									EntityObjectInfo enty = loader
											.getEntity(typeName);
									billName = enty.getAlias();
									if (StringUtils.isEmpty(billName)) {
										Locale locale = new Locale("l2");
										billName = enty.getAlias(locale);
									}
								} catch (Exception e) {
									//没有注册实体的单据
									logger.error(new StringBuilder().append("fbizobjid　　getType　not  found----------------　: ").append(fbizobjid).toString());
								}
								map.put("billName", billName);
							}
							map.put("fbizobjid", fbizobjid);
						} else if("ftime".equalsIgnoreCase(columnName)){
							try{
							map.put(columnName, s
									.format(columnObj));
							}catch(Exception e){
								map.put(columnName, "");
							}
						}else {
							// This looks the topic up by assignment id and overwrites any earlier
							// procInstTopic for the row.
							if ("fassignid".equals(columnName)) {
								getProcInstTopic(ctx, columnObj,map, true);
							}
							map.put(columnName, columnObj);
						}
					}
				}
				// When the statement has no billtext column, the process definition name is used.
				// The result is null if that column is missing too.
				if (!map.containsKey("billtext")) {
					map.put("billtext", map.get("fprocdefname_l2"));
				}

				// For the "my" lists the bill id is fetched again from the process instance. The
				// topic is looked up by fprocinstid only when it is still absent; columnObj is
				// ignored on that path.
				if ("myhavedo".equals(type) || "mydoing".equals(type)) {
					getBillName(ctx, map);
					getProcInstTopic(ctx, columnObj, map, false);
				}
				if ("mydoing".equals(type)) {
					getPersonList(ctx, map);
				}
				// For types other than "mytodo" and "done", getState sets nothing and returns "".
				// Otherwise it stores foptiontype. Either way the returned text replaces sql,
				// which the error message below then reports.
				sql = getState(ctx, sql, type, map);
				// Sessions from wx and dingtalk have their own user-mapping tables; every other
				// source uses the default one.
				String tableName = "t_pm_easxtusermap";
				if ("wx".equals(from)) {
					tableName = "t_pm_easwxusermap";
				}  else if ("dingtalk".equals(from)) {
					tableName = "t_pm_easdtusermap";
				}
				getFxtid(ctx, type, openId, map, tableName);
				// Keying the map by fxtid removes duplicate senders, so each user is fetched once
				// when avatars are loaded. A row without an fxtid adds a null key.
				idMap.put((String) map.get("fxtid"), (String) map.get("fxtid"));
				resultList.add(map);
				// Stops once lenth rows are kept. The ROWNUM path sets lenth to the page size. The
				// getLimitStringForDB2 and getLimitStringForPostgresSQL paths set it to top, so
				// there the SQL's own window ends the loop first. Example: start=20, top=30 gives
				// lenth 30, but only 10 rows arrive.
				if (limit.lenth > 0 && resultList.size() >= limit.lenth) {
					break;
				}
			}
			// When showavgtime is "true", ProcessCenterUtil.getExpectedApproveTime(Context, List)
			// is called through reflection as a static method. If the class or method cannot be
			// loaded or fails, the error is logged and no avgTime is added. The returned map is
			// keyed by process instance id.
			String showavgtime = StringUtils.decode((String) paramMap.get("showavgtime"));
			if("true".equals(showavgtime)){
				Map<String, String> expxctedAvgTimeMap = new HashMap<String, String>();
				try {
					Class clas = Class.forName("com.dornemex.eas.base.message.util.ProcessCenterUtil");
					Method getMethod = clas.getMethod("getExpectedApproveTime", Context.class, List.class);
					expxctedAvgTimeMap = (Map<String, String>) getMethod.invoke(null, ctx,procinstIds);
					if(expxctedAvgTimeMap != null){
						for(int i = 0; i< resultList.size();i++){
							HashMap rslmap = (HashMap) resultList.get(i);
							String procinstId = (String) rslmap.get("fprocinstid");
							rslmap.put("avgTime", expxctedAvgTimeMap.get(procinstId));
						}
					}
				} catch (Exception e) {
					logger.error("no function getExpectedApproveTime", e);
				}
			}
			// Avatar URLs are fetched only for these two sources. Other sessions get rows without
			// a wxurl key.
			if ("wx".equals(from) 
					|| "dingtalk".equals(from)
					) {
				getAvatarPhoto(ctx, type, resultList, idMap, from);
			}
		} catch (Exception sqle) {
          logger.debug(new StringBuilder().append("innerGetRowSet() sql: ").append(sql).toString());
          logger.debug("innerGetRowSet() occur error: ", sqle);
          throw new SQLDataException(new StringBuilder().append("innerGetRowSet() occur error,The RealPageQuery sql is:").append(sql).toString(), sqle);
        } finally {
            try {
                if (cn != null && txIsolation != -1 && txIsolation != cn.getTransactionIsolation()) {
                    cn.setTransactionIsolation(txIsolation);
                }
            }
            catch (SQLException e) {
                ListDataHelper.logger.error("getRowSet()\' finally ocuur error: ", e);
            }
            // Cleanup runs after the isolation check so the connection is still open when it is
            // read.
            SQLUtils.cleanup(rs, stmt, cn);
        }
		return resultList;
	}

	/**
	 * Fetches a picture URL per distinct fxtid and stores it on each row under "wxurl". DingTalk
	 * users are looked up by the enterprise id mapped from the context's AIS code. Otherwise
	 * WXUtil.getWxPic receives the whole id map and the third entry of the WX config. Any failure
	 * is logged and leaves the rows without avatars.
	 */
	private static void getAvatarPhoto(Context ctx, String type,
			PageList resultList, Map<String, String> idMap, String from) throws Exception {
		try {
			Map picMap = null;
			if ("dingtalk".equals(from)) {
				Set<String> userids = idMap.keySet();
				String dbCode = ctx.getAIS();
				String eid = XTServiceConfig.getInstance().getEidByDbCode(dbCode);
				picMap = DingtalkAPIFactory.getDingTalkAPI("").getUseridPicture(eid, userids);
			} else {
				String[] cs = WXUtil.getWXConfig();
				picMap = WXUtil.getWxPic(idMap, cs[2]);
			}
			for (int i = 0; i < resultList.size(); i++) {
				Map<String, Object> map = (Map<String, Object>) resultList.get(i);
				// A row whose fxtid has no picture gets null under "wxurl".
				map.put("wxurl", picMap.get(map.get("fxtid")));
				resultList.set(i, map);
			}
		} catch (Exception e) {
			ListDataHelper.logger.error("getAvatarPhoto finally ocuur error: ", e);
		}
	}

	private static String getListSql(@SuppressWarnings("rawtypes") Map paramMap, List list) {
		String type = StringUtils.decode((String) paramMap.get("type"));
		String searchValue = StringUtils.decode((String) paramMap.get("searchValue"));
		String date = StringUtils.decode((String) paramMap.get("date"));
		String fstate = StringUtils.decode((String) paramMap.get("fstate"));
		String idStr = StringUtils.decode((String) paramMap.get("idStr"));
		String startdate = new StringBuilder().append(StringUtils.decode((String) paramMap.get("zdystartdate"))).append(" 00:00:00").toString();
		String enddate = new StringBuilder().append(StringUtils.decode((String) paramMap.get("zdyenddate"))).append(" 23:59:59").toString();
		String filterOptypes = StringUtils.decode((String) paramMap.get("filterOptypes"));
		String luceneBillIds = StringUtils.decode((String) paramMap.get("luceneBillIds"));
		String luceneAssignIds = StringUtils.decode((String) paramMap.get("luceneAssignIds"));
		String isSupportMobile = (String) paramMap.get("isSupportMobile");
		//排序 DESC ASC
		String sort = (String) paramMap.get("sort");
		// sort is joined straight into the SQL text, so only the exact strings "DESC" and "ASC"
		// pass; anything else, null included, becomes DESC.
		if (!("DESC".equals(sort) || "ASC".equals(sort))){
			sort = "DESC";
		}
		String sql = "";
		// fbillentity,单据列表支持多种单据类型
		String[] ids = null;
		if (!StringUtils.isEmpty(idStr)) {
			ids = idStr.split(",");
		}
		// getListSqlByCondition always ends with " order by ...", so indexOf finds it. Everything
		// from its first occurrence is replaced with urgent-first ordering.
		if ("todo".equals(type)) {
			list.add(paramMap.get("user"));
			sql = SQLContants.TODO_ODER_WIRH_URGE;

			if ("1".equals(isSupportMobile)) {
				sql += " AND A.FISSUPPORTMOBILE = 1 ";
			}
			sql = getListSqlByCondition(list, searchValue, date, idStr, sql,
					ids, "fsender_l2", "fcreatedtime", startdate, enddate,
					luceneBillIds, luceneAssignIds,sort);
			sql = sql.substring(0, sql.indexOf("order by"));
			sql += " order by IFURGE DESC, A.FCREATEDTIME DESC";
		} else if ("havedo".equals(type)) {
			sql = SQLContants.SQLDONE;
			if ("1".equals(isSupportMobile)) {
				sql += " AND A.FISSUPPORTMOBILE = 1 ";
			}
			// Done lists keep only rows where fissendmsg is 1.
			sql += " and a.fissendmsg=1 ";
			if(filterOptypes != null){
				sql = getfilterOptypeCondition(filterOptypes, sql);
			}
			sql = getListSqlByCondition(list, searchValue, date, idStr, sql,
					ids, "b.finitiatorname_l2", "a.fendtime", startdate,
					enddate, luceneBillIds, luceneAssignIds,sort);
		} else if ("myhavedo".equals(type)) {
			// "myhavedo" and the default branch take no caller-specific value here. Any other
			// type, null included, falls into the my-doing statement.
			sql = SQLContants.SQLMYDONE;
			sql = getMyListSqlByCondition(searchValue, date, sql, list,
					startdate, enddate,sort);
		} else {
			sql = SQLContants.SQLMYDOING;
			sql = getMyListSqlByCondition(searchValue, date, sql, list,
					startdate, enddate,sort);
		}
		return sql;
	}

	
	/**
	 * locale is the language code of the context. It becomes the column suffix, as in "fsender_" +
	 * locale, and fills the {locale} markers of the SQLContants templates.
	 */
	private static String getListSqlByLocale(Context ctx,int dbType,@SuppressWarnings("rawtypes") Map map, List list) {
		String locale = ctx.getLocale().getLanguage();
		String type = StringUtils.decode((String) map.get("type"));
		String searchValue = StringUtils.decode((String) map.get("searchValue"));
		String date = StringUtils.decode((String) map.get("date"));
		String fstate = StringUtils.decode((String) map.get("fstate"));
		String idStr = StringUtils.decode((String) map.get("idStr"));
		String startdate = new StringBuilder().append(StringUtils.decode((String) map.get("zdystartdate"))).append(" 00:00:00").toString();
		String enddate = new StringBuilder().append(StringUtils.decode((String) map.get("zdyenddate"))).append(" 23:59:59").toString();
		String filterOptypes = StringUtils.decode((String) map.get("filterOptypes"));
		String luceneBillIds = StringUtils.decode((String) map.get("luceneBillIds"));
		String luceneAssignIds = StringUtils.decode((String) map.get("luceneAssignIds"));
		String isSupportMobile = (String) map.get("isSupportMobile");
		boolean notShowOptions = "true".equals(map.get("notShowOptions"));
		//排序 DESC ASC
		String sort = (String) map.get("sort");
		if (!("DESC".equals(sort) || "ASC".equals(sort))){
			sort = "DESC";
		}
		String countSql = "";
		// fbillentity,单据列表支持多种单据类型
		String[] ids = StringUtils.isEmpty(idStr) ? null : idStr.split(",");

		if ("todo".equals(type)) {
			list.add(ctx.getCaller().toString());
			String sqlToDo = notShowOptions ? SQLContants.TODO_ODER_WIRH_URGE_LOCALE_NO_OPTIONS : SQLContants.TODO_ODER_WIRH_URGE_LOCALE;
			countSql = SQLContants.getSqlByLocale(sqlToDo, locale);
			if ("1".equals(isSupportMobile)) {
				countSql += " AND A.FISSUPPORTMOBILE = 1 ";
			}
			countSql = getListSqlByCondition(list, searchValue, date, idStr,
					countSql, ids, "fsender_" + locale, "fcreatedtime",
					startdate, enddate, luceneBillIds, luceneAssignIds, locale,sort);
			countSql = countSql.substring(0, countSql.indexOf("order by"));
			// Unlike getListSql, the urgent-first ordering here follows the requested sort for the
			// creation time.
			countSql += " order by IFURGE DESC, A.FCREATEDTIME "+sort;
		} else if ("havedo".equals(type)) {
			String sqlHaveDo = notShowOptions?SQLContants.SQLDONE_LOCALE_NO_OPTIONS : SQLContants.SQLDONE_LOCALE;
			countSql = SQLContants.getSqlByLocale(sqlHaveDo, locale);
			if ("1".equals(isSupportMobile)) {
				countSql += " AND A.FISSUPPORTMOBILE = 1 ";
			}
			countSql += " and a.fissendmsg=1 ";
			if(filterOptypes != null){
				countSql = getfilterOptypeCondition(filterOptypes, countSql);
			}
			countSql = getListSqlByCondition(list, searchValue, date, idStr,countSql, ids, "b.finitiatorname_" + locale,
					"a.fendtime", startdate, enddate, luceneBillIds, luceneAssignIds, locale,sort);
			//如果是过滤了重复处理的待办任务 待阅任务，则重新包装sql
			if("true".equals(map.get("singleDoneAssign")) && dbType!= 3){
				try {
					countSql = buildHavedoSql(TransUtil.translate(countSql, dbType, new FormatOptions()), locale,sort);
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
				}
			}
			
		} else if ("myhavedo".equals(type)) {
			// Both "my" statements get only the topic and date filters from
			// getMyListSqlByCondition, with no bill-type or lucene filters.
			countSql = SQLContants.getSqlByLocale(SQLContants.SQLMYDONE_LOCALE, locale);
			countSql = getMyListSqlByCondition(searchValue, date, countSql, list,startdate, enddate,locale,sort);
		} else {
			countSql = SQLContants.getSqlByLocale(SQLContants.SQLMYDOING_LOCALE, locale);
			countSql = getMyListSqlByCondition(searchValue, date, countSql, list,startdate, enddate, locale, sort);
		}
		return countSql;
	}

	/**
	 * Rewrites a translated done statement so each process instance appears once, taking its
	 * latest assignment by fendtime through row_number. Example: "... t_wfr_procinst b where a.x=?
	 * order by a.fendtime DESC" yields sqls " WHERE a.x=? ". That text is placed after the fixed
	 * FROM list, and the outer query keeps rows with ron = 1, ordered by ftime.
	 */
	private static String buildHavedoSql(String sql, String locale,String sort) {
		String sqls = "";
		try {
			sql = sql.replaceAll("(b|B)[\\s]+(where|WHERE)", "B WHERE");
			// The +1 keeps the " WHERE ..." text and drops the alias letter. If "B WHERE" is
			// absent, indexOf gives -1 and the whole statement is taken.
			sqls = sql.substring(sql.indexOf("B WHERE") + 1, sql.length());
			sqls = sqls.replaceAll("(order|ORDER)[\\s]+(by|BY)[\\s\\S]+", "");
			sql = "/*dialect*/ select * from (select  b.finitiatorid fsenderid,a.fprocinstid,a.fassignid,a.fbizobjid,  b.finitiatorname_"
					+ "{locale} fsenderName,fsubject_"
					+ "{locale} fsubject,a.fendtime ftime,a.fpersonusername_"
					+ "{locale},a.fstate,a.factdefname_"
					+ "{locale},  row_number() over(partition by a.fprocinstid order by a.fendtime desc) as ron FROM t_wfr_assigndetail a, t_wfr_procinst b "
					+ sqls + ") rowt where rowt.ron = 1 order by rowt.ftime "+sort;
		} catch (Exception e) {
			// On failure the error is logged and the returned text is whatever sql held at that
			// point, with {locale} still replaced.
			logger.error(e);
		}

		return SQLContants.getSqlByLocale(sql, locale);
	}

	/**
	 * Turns a comma-separated list of filter keys into one "and ( ... or ... )" clause over
	 * assignment state and option records. Example: "kickback,deliver" appends " and ( (...
	 * b.FTYPE = 0 ...) or (... b.FTYPE = 3 ...) )".
	 */
	private static String getfilterOptypeCondition(String filterOptypes,String countSql) {
		if(filterOptypes == null){
			return countSql;
		}
		String[] optypes = filterOptypes.split(",");
		// split can return an empty array, for example for ",", in which case the statement is
		// returned unchanged.
		if(optypes.length > 0){
			String _sql = "";
			for(int i=0;i<optypes.length;i++){
				String op = optypes[i];
				if(i > 0){
					_sql += " or ";
				}
				//异常审批 同意
				if("approvePass".equals(op)){
					_sql += " (a.fstate=16  and a.FASSIGNID in (SELECT b.FASSIGNMENTID FROM t_bas_multiapprove b where a.FASSIGNID=b.FASSIGNMENTID and b.FISPASS = 'true')) ";
				}
				//异常审批 不同意
				else if("approveNoPass".equals(op)){
					_sql += " (a.fstate=16 and a.FASSIGNID in (SELECT b.FASSIGNMENTID FROM t_bas_multiapprove b where a.FASSIGNID=b.FASSIGNMENTID and b.FISPASS = 'false')) ";
				}
				//驳回
				else if("kickback".equals(op)){
					_sql += " (a.fstate=4 and a.FASSIGNID in (SELECT b.FASSIGNMENTID FROM t_bas_option b where a.FASSIGNID=b.FASSIGNMENTID and b.FTYPE = 0  )) ";
				}
				//跳转
				else if("jumpTo".equals(op)){
					_sql += " (a.fstate=4 and a.FASSIGNID in (SELECT b.FASSIGNMENTID FROM t_bas_option b where a.FASSIGNID=b.FASSIGNMENTID and b.FTYPE = 1  )) ";
				}
				//转交
				else if("deliver".equals(op)){
					_sql += " (a.fstate=4 and a.FASSIGNID in (SELECT b.FASSIGNMENTID FROM t_bas_option b where a.FASSIGNID=b.FASSIGNMENTID and b.FTYPE = 3  ) ) ";
				}
				//人工审批
				else if("manpower".equals(op)){
					_sql += " (a.fstate=16  and a.FBIZFUNCTION not in('MultiApproveUIFunction','ManualDecisionUIFunction')) ";
				}
				//结果审批
				else if("decision".equals(op)){
					_sql += " (a.fstate=16  and  a.FBIZFUNCTION = 'ManualDecisionUIFunction') ";
				}
				//撤销
				else if("cancel".equals(op)){
					_sql += " (a.fstate = 4 )";
				}
			}
			// When no key is recognised, _sql stays empty and no clause is added.
			if(!StringUtils.isEmpty(_sql)){
				countSql += " and (";
				countSql += _sql;
				countSql += " )";
			}
			return countSql;
		}
		return countSql;
	}
	/**
	 * Delegates with the fixed column suffix "l2", matching the non-locale statements of
	 * getListSql.
	 */
	private static String getMyListSqlByCondition(String searchValue,
			String date, String countSql, List list, String startdate,
			String enddate,String sort) {
		return getMyListSqlByCondition(searchValue, date, countSql, list, startdate, enddate, "l2", sort);
	}
	/**
	 * 按查询条件拼接"我的"流程列表sql
	 */
	private static String getMyListSqlByCondition(String searchValue,
			String date, String countSql, List list, String startdate,
			String enddate,String locale,String sort) {
		// A non-empty searchValue adds one placeholder on the localized topic column, bound as
		// "%value%".
		if (!StringUtils.isEmpty(searchValue)) {
			countSql += " and a.fprocinsttopic_"+locale+" like ? ";
			list.add(new StringBuilder().append("%").append(searchValue).append("%").toString());
		}
		// date codes: "1" means the same day as getdate(), "2" within 7 days, "3" within 30 days.
		// "4" means the custom range, whose bounds are inlined with single quotes doubled.
		if ("1".equals(date)) {
			countSql += " and  DateDiff(dd,flaststatetime,getdate())=0";
		} else if ("2".equals(date)) {
			countSql += " and  DateDiff(dd,flaststatetime,getdate())<=7";
		} else if ("3".equals(date)) {
			countSql += " and DateDiff(dd,flaststatetime,getDate())<=30";
		} else if ("4".equals(date)) {
				countSql += " and flaststatetime between {ts'" + startdate.replace("'", "''")
						+ "'} and  {ts'" + enddate.replace("'", "''") + "'}";
		}
		countSql += " order by flaststatetime "+sort;
		return countSql;
	}

	/**
	 * 按查询条件拼接流程列表sql
	 */
	private static String getListSqlByCondition(List list, String searchValue,
			String date, String idStr, String countSql, String[] ids,
			String nameKey, String dateKey, String startdate, String enddate,
			String luceneBillIds, String luceneAssignIds,String sort) {
		// Delegates with the fixed column suffix "l2".
		return getListSqlByCondition(list, searchValue, date, idStr, countSql, ids, nameKey, dateKey, startdate, enddate, luceneBillIds, luceneAssignIds,"l2",sort);
	}
	/**
	 * 按查询条件拼接流程列表sql
	 */
	private static String getListSqlByCondition(List list, String searchValue,
			String date, String idStr, String countSql, String[] ids,
			String nameKey, String dateKey, String startdate, String enddate,
			String luceneBillIds, String luceneAssignIds,String locale,String sort) {
		// Without lucene ids, searchValue is matched against the subject or the nameKey column, so
		// the same "%value%" is bound twice. With lucene ids, the bill ids are bound one per
		// placeholder and ORed with a subject match that binds searchValue. Example: bill ids
		// "x,y" plus assign ids give "(FBIZOBJID in( ?,?) or (fsubject_l2 like ?))", binding x, y
		// and "%value%".
		if(StringUtils.isEmpty(luceneBillIds) && StringUtils.isEmpty(luceneAssignIds)){
			if (!StringUtils.isEmpty(searchValue)) {
				countSql += " and (fsubject_"+locale+" like ? or " + nameKey + " like ? )";
				list.add(new StringBuilder().append("%").append(searchValue).append("%").toString());
				list.add(new StringBuilder().append("%").append(searchValue).append("%").toString());
			}
		} else {
			countSql += "and (";
			if (!StringUtils.isEmpty(luceneBillIds))
			{
				String[] luceneBillId = luceneBillIds.split(",");
				countSql += "FBIZOBJID in( ";
				for(int i = 0; i < luceneBillId.length; i++)
				{
					if(i > 0)
					{
						countSql +=",";
					}
					countSql += "?";
					list.add(luceneBillId[i]);
				}
				countSql += ")";
			}
			if(!StringUtils.isEmpty(luceneBillIds) && !StringUtils.isEmpty(luceneAssignIds)) 
			{
				countSql +=" or ";
			}
			if (!StringUtils.isEmpty(luceneAssignIds))
			{
				countSql += "  (fsubject_"+locale+" like ?)";
				list.add(new StringBuilder().append("%").append(searchValue).append("%").toString());
			}
			countSql += ")";
		}
		// Same date codes as getMyListSqlByCondition, applied to dateKey instead of
		// flaststatetime.
		if ("1".equals(date)) {
			countSql += " and  DateDiff(dd," + dateKey + ",getdate())=0";
		} else if ("2".equals(date)) {
			countSql += " and  DateDiff(dd," + dateKey + ",getdate())<=7";
		} else if ("3".equals(date)) {
			countSql += " and DateDiff(dd," + dateKey + ",getdate())<=30";
		} else if ("4".equals(date)) {
				countSql += " and " + dateKey + " between {ts'" + startdate.replace("'", "''")
						+ "'} and  {ts'" + enddate.replace("'", "''") + "'}";
		}
		// Each bill entity id gets its own placeholder and list entry. idStr is reset and then
		// only tells the first id from the rest; comparing with "" by reference works because it
		// was just set to that literal.
		if (!StringUtils.isEmpty(idStr)) {
			countSql += " and fbillentity in(";
			idStr = "";
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					if (idStr == "") {
						idStr = new StringBuilder().append("'").append(ids[i]).append("'").toString();
						countSql = new StringBuilder().append(countSql).append("?").toString();
					} else {
						idStr = new StringBuilder().append(idStr).append(",").append("'").append(ids[i]).append("'").toString();
						countSql = new StringBuilder().append(countSql).append(",?").toString();
					}
					list.add(ids[i]);
				}
			}
			countSql += ")";
		}
		// Ordering by dateKey is appended last; later steps find and cut the statement from this
		// point.
		countSql += " order by " + dateKey+"  "+sort;
		return countSql;
	}
	/**
	 * For "mytodo" it reads the option type of the newest option record on the process instance's
	 * activity; for "done" it reads one option type for the assignment. The value from the last
	 * row read is stored as foptiontype, or "" when there are no rows. A null option type makes
	 * toString throw.
	 */
	@SuppressWarnings("resource")
	private static String getState(Context ctx, String sql, String type,
			@SuppressWarnings("rawtypes") Map map) throws BOSException, SQLException {
		String optiontype = "";
		if ("mytodo".equals(type)) {
			String procinstid = (String) map.get("fprocinstid");
			sql = "select top 1 ftype from T_WFR_Assign a,t_bas_option b where b.FACTINSTID = a.FACTINSTID  and (b.FNEXTHANDLERPERSONID=a.FPERSONUSERID or b.FTYPE !=3) and (b.FCREATORID != a.FPERSONUSERID or b.FTYPE !=2)  and b.FCREATETIME = (select max(m.FCREATETIME) from t_bas_option m where b.FACTINSTID=m.FACTINSTID)  and a.FPROCINSTID =" + "'" + procinstid + "'";
		} else {
			if ("done".equals(type)) {
				String assignid = (String) map.get("fassignid");
				sql = "SELECT top 1 a.FTYPE  FROM t_bas_option a, t_wfr_AssignDetail b where  a.FACTINSTID = b.FACTINSTID  and ( a.FCREATORID != b.FPERSONUSERID or a.FTYPE !=2)  and b.FASSIGNID =" + "'" + assignid + "'";
			} else {
				return "";
			}
		}
		IRowSet countRowSet = DbUtil.executeQuery(ctx, sql);
		if (countRowSet.size() > 0) {
			while (countRowSet.next()) {
				optiontype = countRowSet.getObject(1).toString();
			}
		}
		map.put("foptiontype", optiontype);
		return sql;
	}

	/**
	 * For lists other than the "my" types, it reads the sender's fxtid from the default mapping
	 * table; the last row wins and nothing is set when no row exists. For the "my" types the
	 * caller's openId is stored.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void getWxUrl(Context ctx, String type, String openId, Map map) throws BOSException, SQLException {

		if (!"myhavedo".equals(type) && !"mydoing".equals(type)) {
			String fpersonuserid = (String) map.get("fsenderid");
			String xt_sql = "select fxtid from t_pm_easxtusermap where fuserid =?";
			IRowSet countRowSet = DbUtil.executeQuery(ctx, xt_sql, new Object[] { fpersonuserid });
			if (countRowSet.size() > 0) {
				List wxurlList = new ArrayList();
				HashMap<Object, String> keyvalue_map = new HashMap<Object, String>();
				while (countRowSet.next()) {
					map.put("fxtid", countRowSet.getObject(1));
				}
			}
		} else {
			map.put("fxtid", openId);
		}
	}

	/**
	 * Works like getWxUrl, but takes the mapping table as a parameter so each session source can
	 * use its own table.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void getFxtid(Context ctx, String type, String openId, Map map, String tableName) throws BOSException, SQLException {

		if (!"myhavedo".equals(type) && !"mydoing".equals(type)) {
			String fpersonuserid = (String) map.get("fsenderid");
			String xt_sql = "select fxtid from " + tableName + " where fuserid =?";
			IRowSet countRowSet = DbUtil.executeQuery(ctx, xt_sql, new Object[] { fpersonuserid });
			if (countRowSet.size() > 0) {
				List wxurlList = new ArrayList();
				HashMap<Object, String> keyvalue_map = new HashMap<Object, String>();
				while (countRowSet.next()) {
					map.put("fxtid", countRowSet.getObject(1));
				}
			}
		} else {
			map.put("fxtid", openId);
		}
	}

	/**
	 * Collects the distinct assignees of a process instance as maps of name, id and business
	 * function, skipping null ids. If the instance has no assignment rows, the assignees of its
	 * child instances are used. If there are none either, an empty list is stored. The list
	 * replaces any fpersonusername_l2 column value.
	 */
	@SuppressWarnings("rawtypes")
	private static void getPersonList(Context ctx, Map map) throws BOSException, SQLException {
		String fprocinstid = (String) map.get("fprocinstid");
		String sqlMyDoing_GetPerson = new StringBuilder().append("select fpersonuserid,fpersonusername_l2 fpersonusername,fbizfunction from t_wfr_assign where fprocinstid in ('").append(fprocinstid).append("')").toString();
		IRowSet countRowSet = DbUtil.executeQuery(ctx, sqlMyDoing_GetPerson);
		if (countRowSet.size() > 0) {
			List personList = new ArrayList();
			Map checkMap = new HashMap();
			while (countRowSet.next()) {
				if(countRowSet.getObject(1) != null && !checkMap.containsKey(countRowSet.getObject(1))){
					checkMap.put(countRowSet.getObject(1), countRowSet.getObject(1));
					Map map1 = new HashMap();
					map1.put("fpersonusername", countRowSet.getObject(2));
					map1.put("fpersonuserid", countRowSet.getObject(1));
					map1.put("fbizfunction", countRowSet.getObject(3));
					personList.add(map1);
				}
				map.put("fpersonusername_l2", personList);
			}
		} else {
			sqlMyDoing_GetPerson = new StringBuilder().append("select fpersonuserid,fpersonusername_l2 fpersonusername,fbizfunction from t_wfr_assign where fprocinstid in (select  FPROCINSTID  from t_wfr_procinst where FPARENTPROCINSTID  ='").append(fprocinstid).append("')").toString();
			countRowSet = DbUtil.executeQuery(ctx, sqlMyDoing_GetPerson);
			if (countRowSet.size() > 0) {
				List personList = new ArrayList();
				Map checkMap = new HashMap();
				while (countRowSet.next()) {
					if(countRowSet.getObject(1) != null && !checkMap.containsKey(countRowSet.getObject(1))){
						checkMap.put(countRowSet.getObject(1), countRowSet.getObject(1));
						Map map1 = new HashMap();
						map1.put("fpersonusername", countRowSet.getObject(2));
						map1.put("fpersonuserid", countRowSet.getObject(1));
						map1.put("fbizfunction", countRowSet.getObject(3));
						personList.add(map1);
					}
					map.put("fpersonusername_l2", personList);
				}
			}else{
				map.put("fpersonusername_l2", new ArrayList());
			}
		}
	}
	/**
	 * With isFassignid, the topic comes from the assignment id in columnObj and always overwrites.
	 * Otherwise it is fetched by fprocinstid only when procInstTopic is missing or null. Errors
	 * are logged and leave the map as it was. A null columnObj becomes the string "null".
	 */
	@SuppressWarnings("unchecked")
	private static void getProcInstTopic(Context ctx, Object columnObj,
			@SuppressWarnings("rawtypes") HashMap map,boolean isFassignid) {
		try{
			IEnactmentService service = EnactmentServiceFactory.createEnactService(ctx);
			ProcessInstInfo processInstInfo = null;
			String procInstTopic = (String) map.get("procInstTopic");
			if(isFassignid){
				processInstInfo = service.getProcessInstInfoByAssign(String.valueOf(columnObj));
				procInstTopic = processInstInfo.getMeta().getProcInstTopic();
			}else if(!map.containsKey("procInstTopic") || map.get("procInstTopic") == null){
				processInstInfo = service.getProcessInstInfo(String.valueOf(map.get("fprocinstid")));
				procInstTopic = processInstInfo.getMeta().getProcInstTopic();
			}
			map.put("procInstTopic", procInstTopic);
		}catch(Exception e){
			logger.error(new StringBuilder().append("getProcInstTopic 查询流程主题异常:").append(e.getMessage()).toString());
		}
	}

	/**
	 * Overwrites fbizobjid with the id the enactment service returns for the process instance,
	 * even when that id is null. billName becomes the entity alias, or "" if resolving fails;
	 * errors from creating the service or fetching the id propagate.
	 */
	@SuppressWarnings("unchecked")
	private static void getBillName(Context ctx, @SuppressWarnings("rawtypes") Map map) throws BOSException, WfException {
		String fprocinstid = (String) map.get("fprocinstid");
		IEnactmentService service = EnactmentServiceFactory.createEnactService(ctx);
		String billId = service.getBizObjIdByProcessInstanceId(fprocinstid);
		map.put("fbizobjid", billId);
		try {
			if (!StringUtils.isEmpty(billId)) {
				if (billId.length() > 0) {
					BOSObjectType bostype = BOSUuid.read(billId).getType();
					String billAlias = MetaDataLoaderFactory.getLocalMetaDataLoader(ctx).getEntity(bostype).getAlias();
					map.put("billName", billAlias);
				}
				
			}
		} catch (Exception e) {
			map.put("billName", "");
		}
	}
	
	/**
	 * Holds a paged statement together with how getRowSet must read it: start rows to skip and
	 * lenth rows at most to keep. A lenth of 0 means no cap, because the caller's check requires
	 * lenth > 0.
	 */
	static class LimitInfo {
        String  sql;//sql语句
       	int     start;		//@start:该sql语句将取出多少条记录并抛弃
       	int     lenth;		//@lenth:该sql将返回多少记录
       	LimitInfo(String sql,int start,int lenth){
       		this.sql=sql;
       		this.start=start;
       		this.lenth=lenth;
       	}
       }
	
    /**
     * Translates the generic SQL to the connection's dialect before any paging syntax is added, so
     * the wrappers below see dialect text. Types 7, 8, 2 and 11 use a ROWNUM window. Types without
     * a dedicated branch return the translated SQL unchanged, and getRowSet skips and caps the
     * rows itself. Example for the ROWNUM branch: start=20, top=30 gives "WHERE RN >20 AND RN <=
     * 30" with skip 0 and cap 10.
     */
    private static LimitInfo getLimitForRealPage(int dbType,String sql,int start,int top) throws BOSException, SqlTranslateException {
    	sql=TransUtil.translate(sql, dbType,new FormatOptions());
    	if (dbType == 7 || dbType == 8 || dbType == 2 || dbType == 11) {
            StringBuffer sqlLimit = new StringBuffer();
            sqlLimit.append("/*dialect*/")
                    .append(" SELECT * FROM(SELECT tableA.*, ROWNUM RN  FROM ( ").append(sql).append(" )tableA )")
                    .append("WHERE RN >").append(start).append(" AND RN <= ").append(top);
            return new LimitInfo(sqlLimit.toString(),0,top-start);
        } else if (dbType == 3) {
        	return getLimitStringForMSSqlSrv(sql,start,top);
		}
        else if(dbType == 1 || dbType == 9){
			return getLimitStringForDB2(sql,start,top);
        }else if(dbType == 5 || dbType == 12){
			return getLimitStringForPostgresSQL(sql,start,top);
        }else{
        	return new LimitInfo(sql,start,top-start);
        }
    }

    /**
     * Splits at the first " FROM " and the first " ORDER BY ", moves the ORDER BY into ROWNUMBER()
     * OVER(...) and keeps rows numbered star+1 to top. Example: star=20, top=30 gives "BETWEEN 21
     * AND 30". Both markers must exist; otherwise substring throws.
     */
    private static LimitInfo getLimitStringForDB2(String sql,int star,int top) {
        int formIndex = sql.indexOf(" FROM ");
        String selectStr = sql.substring(0, formIndex);

        int orderIndex = sql.indexOf(" ORDER BY ");
        String orderStr = sql.substring(orderIndex);
        String fromSql = sql.substring(formIndex, orderIndex);

        StringBuffer sqlStr = new StringBuffer(" SELECT * FROM (");
        sqlStr.append(selectStr);
        sqlStr.append(",ROWNUMBER() OVER(");
        sqlStr.append(orderStr);
        sqlStr.append(") AS RN ");
        sqlStr.append(fromSql);
        sqlStr.append(" ) AS TA WHERE TA.RN BETWEEN ");
        sqlStr.append((star + 1)).append(" AND ").append(top);

        return new LimitInfo("/*dialect*/"+sqlStr.toString(),0,top);
    }
    
    /**
     * Example: start=20, top=30 appends " LIMIT 10 OFFSET 20", so the database does the skipping
     * and the skip count is 0.
     */
    private static LimitInfo getLimitStringForPostgresSQL(String sql,int start,int top){
    	StringBuffer sqlStr = new StringBuffer();
    	sqlStr.append(sql).append(" LIMIT ").append(top-start).append(" OFFSET ").append(start);
    	return new LimitInfo("/*dialect*/"+sqlStr.toString(),0,top);
    }

    /**
     * Parses the statement, sets a TOP-style limit of top rows and formats it back, while the
     * caller still discards the first start rows. When top is 0, the limit becomes
     * Integer.MAX_VALUE and lenth is 0, so getRowSet keeps every row. Parse or format errors are
     * logged and rethrown as BOSException.
     */
    private static LimitInfo getLimitStringForMSSqlSrv(String sql,int start,int top) throws BOSException{
    	try {
    		SelectParser bizSelectParser = new SelectParser(sql);
            SqlSelect bizSqlSelect = (SqlSelect) bizSelectParser.select();
            if (top > 0) {
                bizSqlSelect.limit = new SqlSelectLimit(top);
            } else {
                bizSqlSelect.limit = new SqlSelectLimit(Integer.MAX_VALUE);
            }
            StringBuffer selectBuffer = new StringBuffer();
            SQLFormater formater = new QuerySQLFormater(selectBuffer);
            formater.formatSelectBase(bizSqlSelect);
            sql = selectBuffer.toString();
    		return new LimitInfo("/*dialect*/"+sql,start,top-start);
    	} catch (Exception e) {
			logger.error("getLimitStringForMSSqlSrv() occur error: ", e);
			throw new BOSException("getLimitStringForMSSqlSrv",e);
		}
    }
}
