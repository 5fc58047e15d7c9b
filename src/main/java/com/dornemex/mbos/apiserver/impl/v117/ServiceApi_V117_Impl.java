/*
 * Answers lookups about users, their mapping-table ids and attachment records for the current
 * session's Context, and returns each answer as a JSON string. Each public method decodes its
 * request parameters and builds SQL with one "?" per element of a JSON id array. It runs the SQL
 * through DbUtil and passes the row set to getresult, which caps output at 1000 rows in one of two
 * map shapes. getPersonListForSelect pages its query through getLimitForRealPage, which picks a
 * wrapper from the database type. checkIsKccLightOfWX decides whether fcorpuserid is read in place
 * of fxtid.
 */
package com.dornemex.mbos.apiserver.impl.v117;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.query.server.QueryConnectionProvider;
import com.dornemex.bos.metadata.query.util.QuerySQLFormater;
import com.dornemex.bos.sql.KSqlUtil;
import com.dornemex.bos.sql.SqlTranslateException;
import com.dornemex.bos.sql.TransUtil;
import com.dornemex.bos.sql.dom.SqlSelect;
import com.dornemex.bos.sql.dom.SqlSelectLimit;
import com.dornemex.bos.sql.formater.FormatOptions;
import com.dornemex.bos.sql.formater.SQLFormater;
import com.dornemex.bos.sql.parser.SelectParser;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.api.ServiceApi_V117;
import com.dornemex.mbos.apiserver.impl.v116.ServiceApi_V116_Impl;
import com.dornemex.mbos.redis.CacheUtils;
import com.dornemex.mbos.redis.RedisKeys;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;
import com.dornemex.mbos.util.YzjFlowCenterUtils;
import com.dornemex.mbos.utils.MBOSVersion;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.shr.base.syssetting.app.osf.OSFAppUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 服务API接口实现类。
 */
public class ServiceApi_V117_Impl extends ServiceApi_V116_Impl implements ServiceApi_V117 {
	/**
	 * Used by the catch blocks of getPersonListForSelect to record the failing SQL and its
	 * exception.
	 */
	private Logger logger = Logger.getLogger(ServiceApi_V117_Impl.class);
	@Override
	public String getVersion() {
		return "1.17";
	}
	/**
	 * Tries the same id against up to six queries in turn and stops at the first that yields a
	 * row. Every query aliases its columns into one five-column layout: a name or title, fid, a
	 * fixed label, an extension or 'DOC', and a size or empty string. If nothing matches, the last
	 * empty row set reaches getresult and the answer is "{}".
	 */
	public String getxtattchment(Map<String, String> paramMap) throws Exception {
		
		String contentId =  StringUtils.decode(paramMap.get("contentId"));
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String sql=" select  A.fname,A.fid,'正文'  fname_l2,fextname  fsimplename,A.fsize  from T_BAS_BillAttachment A where A.fid= ?";
		IRowSet rowSet = DbUtil.executeQuery(ctx, sql, new Object[] {contentId});
		if(rowSet.size()<=0) {
			sql=" select  A.fname,A.fid,'发文' fname_l2,'DOC'  fsimplename,'' fsize  from T_CP_DocDispatch A where A.fid= ?";
			rowSet = DbUtil.executeQuery(ctx, sql, new Object[] {contentId});
			if(rowSet.size()<=0) {
				sql=" select  A.fname,A.fid,'收文' fname_l2,'DOC'  fsimplename,'' fsize  from T_CP_DocReceive A where A.fid= ?";
				rowSet = DbUtil.executeQuery(ctx, sql, new Object[] {contentId});
				if(rowSet.size()<=0) {
					sql=" select  A.ftitle,A.fid,'单据内容' fname_l2,'DOC'  fsimplename,'' fsize  from T_CP_Document A where A.fid=?";
					rowSet = DbUtil.executeQuery(ctx, sql, new Object[] {contentId});
					if(rowSet.size()<=0) {
					sql=" select  '正文' ftitle,A.fid,'正文' fname_l2,'DOC'  fsimplename,'' fsize  from T_CP_Document A where A.fid= ?";
					rowSet = DbUtil.executeQuery(ctx, sql, new Object[] {contentId});
					if(rowSet.size()<=0) {
					// Last fallback: T_CM_DocumentContent supplies only the id, and the title and
					// label are fixed text.
					sql=" select  '正文' ftitle,A.fid,'正文' fname_l2,'DOC'  fsimplename,'' fsize  from T_CM_DocumentContent A where A.fid= ?";
					rowSet = DbUtil.executeQuery(ctx, sql, new Object[] {contentId});
					}
				   }
				}
			}
		}

		// Uses the positional shape, so the first entry of columnNames is fname or ftitle
		// depending on which table matched.
		HashMap result=getresult(rowSet,0);
		return new JSONObject(result).toJSONString();
	}
	
	/**
	 * Converts a row set into a map for JSON output; a null or empty row set gives an empty map,
	 * which callers serialize as "{}". Column names and SQL types are read once from the row-set
	 * metadata and reused for every row.
	 */
	private HashMap getresult(IRowSet rowSet,int type) throws Exception{
		HashMap result = new HashMap();
		if(rowSet!=null&&rowSet.size()>0) {
			// The loop calls next() before testing index++ < maxRows, so iterations with index 0
			// through 999 add rows and the one with index 1000 stops; at most 1000 rows are
			// returned and "count" is that capped number.
			int maxRows =1000;
			java.sql.ResultSetMetaData rsmd = rowSet.getRowSetMetaData();
			int count=rsmd.getColumnCount();
			// 数据级Meta
			String[] fields = new String[count];
			int[] types = new int[count];
			for (int i = 0; i < count; i++) {
				fields[i] = rsmd.getColumnName(i + 1);
				types[i] = rsmd.getColumnType(i + 1);
			}
			// type 1 yields "list" of per-row maps; every other type value yields the positional
			// "rows" form with its metadata.
			if (type == 1) {
				java.util.HashMap map = null;
				java.util.List<java.util.HashMap> list = new java.util.ArrayList<>();
				java.sql.ResultSetMetaData meta = rowSet.getMetaData();
				int index = 0;
				while (rowSet.next() && index++ < maxRows) {
					map = new java.util.HashMap();
					for (int m = 1; m <= count; m++) {
						// Keys are lower-cased so clients read, for example, "fnumber" however the
						// database reports the column name's case.
						String columnName = meta.getColumnName(m).toLowerCase();
						Object columnObj = rowSet.getObject(m);
						map.put(columnName, columnObj);
					}
					list.add(map);
				}
				result.put("list", list);
				result.put("count", list.size());
			} else {
				// Each row is an Object[] in column order, parallel to columnNames and
				// columnTypes; "type":"rowSet" tags this shape.
				java.util.ArrayList rows = new java.util.ArrayList();
				int index = 0;
				while (rowSet.next() && index++ < maxRows) {
					Object[] row = new Object[count];
					for (int i = 0; i < count; i++) {
						row[i] = rowSet.getObject(i + 1);
					}
					rows.add(row);
				}
				result.put("type", "rowSet");
				result.put("columnNames", fields);
				result.put("columnTypes", types);
				result.put("rows", rows);
				result.put("count", rows.size());
			}
		}

		return result;
	}
	
	/**
	 * Looks up mapping rows for users. Type "0" treats ids as user numbers and returns their
	 * fxtid, type "3" runs a keyword or org search, and any other type treats ids as fxtid (or
	 * fcorpuserid) values. A query runs only when _table is one of the four listed mapping tables;
	 * otherwise rowSet stays null and the answer is "{}".
	 */
	public String getlczsdata(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String openIdsql="";
		String type =  StringUtils.decode(paramMap.get("type"));
		String _table =  StringUtils.decode(paramMap.get("_table"));
		String ids =  StringUtils.decode(paramMap.get("ids"));
		// ids must decode to a JSON array; its string elements become the bind values, in order.
		String[] userids = ((JSONArray) JSON.parse(ids)).toArray(new String[]{});
		// An empty _table falls back to the table chosen by qryAppTable for the session's eid.
		_table = StringUtils.isEmpty(_table) ? qryAppTable(ctx) : _table;
		boolean isvali =false;
		IRowSet rowSet=null;
		if("t_pm_easxtusermap".equals(_table)||"t_pm_easwxusermap".equals(_table)||"t_pm_easdtusermap".equals(_table)||"t_pm_easwlusermap".equals(_table)){
			//根据员工来获取员工对应的openId
			if ("0".equals(type)) {
				// Aliasing fcorpuserid as fxtid keeps the response column name the same in both
				// configurations.
				openIdsql = (checkIsKccLightOfWX() ? "select fcorpuserid fxtid,fusernumber from " : "select fxtid,fusernumber from ");
				
				openIdsql +=_table+" where fuserid in  (select fid from t_pm_user where fnumber in(";
				for (int i = 0; i < userids.length; i++) {
					if (i > 0) {
						openIdsql += ",";
					}
					openIdsql += "?";
				}
				openIdsql += "))";
				
			} else {
				if (checkIsKccLightOfWX()) {
					openIdsql = "select fusernumber,fcorpuserid fxtid from "+_table+" where fcorpuserid in (";
				} else {
					openIdsql = "select fusernumber,fxtid from "+_table+" where fxtid in (";
				}
				for (int i = 0; i < userids.length; i++) {
					if (i > 0) {
						openIdsql += ",";
					}
					openIdsql += "?";
				}
				openIdsql += ")";

				// For type "3" the IN-list statement built just above is replaced entirely, and
				// the ids array is reread as a small command.
				if ("3".equals(type)) {
				//家--根据条件查询数据
					openIdsql = checkIsKccLightOfWX() ? "select fusernumber,fcorpuserid fxtid from " : "select fusernumber,fxtid from ";
					openIdsql += _table+" where fusernumber in ( select u.fnumber from t_pm_user u  left join t_bd_person p on u.fpersonid =p.fid where ";
					
					List<String> param = new ArrayList<String>();
					
					// ["key", text] binds "%text%" four times, once each for number, name, email
					// and cell. ["key", text, "number", prefix] also needs the org long number to
					// start with prefix. That extra filter applies only when the array has exactly
					// four elements.
					if ("key".equals(userids[0])) {
						
						openIdsql += "  (u.fnumber like ?  or  u.fname_l2 like ? or p.femail like ? or p.fcell like ?)";
						
						param.add("%" + userids[1] + "%");
						param.add("%" + userids[1] + "%");
						param.add("%" + userids[1] + "%");
						param.add("%" + userids[1] + "%");
						
						if (userids.length == 4 && "number".equals(userids[2])) {
							openIdsql += " and ";
							
							openIdsql += " u.fnumber in (select u.fnumber from t_pm_user u  left join t_bd_person p on u.fpersonid =p.fid  INNER JOIN T_ORG_PositionMember o  on o.FPersonID=p.fid  INNER JOIN T_ORG_Position po ON o.FPositionID = po.FID  INNER JOIN T_ORG_Admin org ON po.FAdminOrgUnitID = org.FID  where  org.flongnumber like ?)";
							
							param.add(userids[3] + "%");
						}
					} else if ("number".equals(userids[0])) {
						openIdsql += " u.fnumber in (select u.fnumber from t_pm_user u  left join t_bd_person p on u.fpersonid =p.fid  INNER JOIN T_ORG_PositionMember o  on o.FPersonID=p.fid  INNER JOIN T_ORG_Position po ON o.FPositionID = po.FID  INNER JOIN T_ORG_Admin org ON po.FAdminOrgUnitID = org.FID  where  org.flongnumber like ?)";
						param.add(userids[1] + "%");
						
					}
					openIdsql += ")";
					
					// The collected search values replace userids so that the single executeQuery
					// below binds them in placeholder order.
					userids =param.toArray(new String[param.size()]);
				}
			}
			rowSet = DbUtil.executeQuery(ctx, openIdsql, userids);
		}
		HashMap result=getresult( rowSet,0);
		return new JSONObject(result).toJSONString();
	}
	
	/**
	 * Picks the mapping table from the session's eid. The default is t_pm_easxtusermap; the first
	 * T_XT_PARAMCONFIG row's FAPPTYPE of "2", "3" or "4" selects the wx, wl or dt table, and any
	 * other value keeps the default. When MBOSVersion.ISCLOUD is false, the chosen name is also
	 * written to the cache under RedisKeys.mbosAppTypeByEid.
	 */
	private String qryAppTable(Context ctx) throws BOSException, SQLException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		String table = "t_pm_easxtusermap";
		if (!StringUtils.isEmpty(sessionInfo.getEid())) {
			String qryApptype = "SELECT FAPPTYPE FROM T_XT_PARAMCONFIG WHERE FTEAMEID = ? ";
			IRowSet qryRowSet = DbUtil.executeQuery(ctx, qryApptype, new Object[] {sessionInfo.getEid()});
			if (qryRowSet.next()) {
				String appType = qryRowSet.getString("FAPPTYPE");
				// Each ternary replaces table only on its own match, and appType holds one value,
				// so at most one of the three applies.
				table = "2".equals(appType) ? "t_pm_easwxusermap" : table;
				table = "3".equals(appType) ? "t_pm_easwlusermap" : table;
				table = "4".equals(appType) ? "t_pm_easdtusermap" : table;
			}
		}
		if(table!=null) {
			if(!MBOSVersion.ISCLOUD) {
				Map<String,String> appType= new HashMap<>();
				appType.put(sessionInfo.getEid(), table);
				CacheUtils.put(RedisKeys.mbosAppTypeByEid,table);
			}
		}
		return table;
	}
	
	/**
	 * Returns user rows for the numbers in ids and ids1, with filters set by type. Type "3"
	 * searches by keyword or org prefix as in getlczsdata, type "4" reports deleted, forbidden or
	 * unknown numbers, and type "2" skips the active-user filter. usersql1 shares the select list
	 * and is used only by type "4" to see which numbers exist at all.
	 */
	public String getuserdata(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String type =  StringUtils.decode(paramMap.get("type"));
		String ids =  StringUtils.decode(paramMap.get("ids"));
		String ids1 =  StringUtils.decode(paramMap.get("ids1"));
		String[] whereSql = ((JSONArray) JSON.parse(ids)).toArray(new String[]{});
		String[] whereSql1 = ((JSONArray) JSON.parse(ids1)).toArray(new String[]{});
		String usersql="select distinct u.fid,u.fnumber,u.fname_l2,p.femail,p.fcell,(SELECT top 1 orga.FDISPLAYNAME_l2  FROM T_ORG_Admin orga INNER JOIN T_ORG_Position orgpo ON orga.FID = orgpo.FAdminOrgUnitID INNER JOIN T_ORG_PositionMember orgp ON orgp.FPositionID = orgpo.FID where  orgp.FPersonID=p.fid) FDISPLAYNAME from t_pm_user u left join t_bd_person p on u.fpersonid =p.fid  ";
		String usersql1="select distinct u.fid,u.fnumber,u.fname_l2,p.femail,p.fcell,(SELECT top 1 orga.FDISPLAYNAME_l2  FROM T_ORG_Admin orga INNER JOIN T_ORG_Position orgpo ON orga.FID = orgpo.FAdminOrgUnitID INNER JOIN T_ORG_PositionMember orgp ON orgp.FPositionID = orgpo.FID where  orgp.FPersonID=p.fid) FDISPLAYNAME from t_pm_user u left join t_bd_person p on u.fpersonid =p.fid  ";
		List<String> param = new ArrayList<String>();
		List<String> param1 = new ArrayList<String>();
		IRowSet rowSet=null;
		HashMap usermap=new HashMap<>();
		// With ids1 present, ids1 numbers are always included. For types other than "3", ids
		// numbers are OR-ed in, and the outer parenthesis closes after the second list.
		if(whereSql1.length>0) {
			usersql+=" where (u.fnumber  in  (";
			for(int i=0;i<whereSql1.length;i++) {
			  if(i>0) {
				usersql+=",";
			  }
			  usersql+="?";
			  param.add(whereSql1[i]);
			}
			usersql+=") ";
			if(!"3".equals(type)) {
				usersql+=" or u.fnumber in (";
				for(int i=0;i<whereSql.length;i++) {
					  if(i>0) {
						usersql+=",";
					  }
					  usersql+="?";
					  param.add(whereSql[i]);
					}
				usersql+=") )";
				if("4".equals(type)) {
					usersql=usersql+" and (u.fisdelete=1 or u.fforbidden=1)";
				}
			}else {
				usersql+=")";
			}
			
		}else {
			if(!"3".equals(type)) {
				usersql+=" where u.fnumber  in  (";
				usersql1+=" where u.fnumber  in  (";
			    for(int i=0;i<whereSql.length;i++) {
			    	if(i>0) {
					   usersql+=",";
					   usersql1+=",";
					}
					  usersql+="?";
					  param.add(whereSql[i]);
					  usersql1+="?";
					  param1.add(whereSql[i]);
					  // usermap starts with every requested number; the type "4" pass below
					  // removes those that exist.
					  if("4".equals(type)) {
						  usermap.put(whereSql[i], whereSql[i]);
						}
			    }
				usersql+=")";
				usersql1+=")";
				if("4".equals(type)) {
					// Only usersql gets the deleted-or-forbidden filter; usersql1 must find every
					// existing number whatever its state.
					usersql=usersql+" and (u.fisdelete=1 or u.fforbidden=1)";
				}

			}else {
				usersql+=" where ";
				if ("key".equals(whereSql[0])) {
					usersql += "  (u.fnumber like ?  or  u.fname_l2 like ? or p.femail like ? or p.fcell like ?)";
					param.add("%" + whereSql[1] + "%");
					param.add("%" + whereSql[1] + "%");
					param.add("%" + whereSql[1] + "%");
					param.add("%" + whereSql[1] + "%");
					if (whereSql.length == 4 && "number".equals(whereSql[2])) {
						usersql += " and ";
						
						usersql += " u.fnumber in (select u.fnumber from t_pm_user u  left join t_bd_person p on u.fpersonid =p.fid  INNER JOIN T_ORG_PositionMember o  on o.FPersonID=p.fid  INNER JOIN T_ORG_Position po ON o.FPositionID = po.FID  INNER JOIN T_ORG_Admin org ON po.FAdminOrgUnitID = org.FID  where  org.flongnumber like ?)";
						
						param.add(whereSql[3] + "%");
					}
				} else if ("number".equals(whereSql[0])) {
					usersql += " u.fnumber in (select u.fnumber from t_pm_user u  left join t_bd_person p on u.fpersonid =p.fid  INNER JOIN T_ORG_PositionMember o  on o.FPersonID=p.fid  INNER JOIN T_ORG_Position po ON o.FPositionID = po.FID  INNER JOIN T_ORG_Admin org ON po.FAdminOrgUnitID = org.FID  where  org.flongnumber like ?)";
					param.add(whereSql[1] + "%");
					
				}
			}

		}
		// Other types keep only active users: not deleted, not forbidden, and with the current
		// moment between FEffectiveDate and FInvalidationDate. The timestamp comes from
		// getCurrentDate.
		if (!"4".equals(type) && !"2".equals(type)) {
			String currDate = getCurrentDate();
			usersql += "  and (u.fisdelete=0 and u.fforbidden=0 and u.FEffectiveDate<" + currDate + " and u.FInvalidationDate>" + currDate + ")";
		}
		rowSet = DbUtil.executeQuery(ctx, usersql, param.toArray(new String[param.size()]));
		
		HashMap result=getresult( rowSet,0);
		// Example for type "4" with ids ["A","B","C"], where A is forbidden, B is active and C has
		// no user row. usersql returns A, usersql1 finds A and B, and usermap is left with C. C is
		// appended with its number at index 1, the fnumber position, and empty strings elsewhere,
		// so count is 2.
		if("4".equals(type)) {
			rowSet = DbUtil.executeQuery(ctx, usersql1, param1.toArray(new String[param1.size()]));
			java.util.ArrayList rows = new java.util.ArrayList();
			int index = 0;
			while (rowSet.next()) {
				String number = rowSet.getString("fnumber");
				if (usermap.containsKey(number)) {
					usermap.remove(number);
				}
				index++;
			}
		
			java.util.ArrayList rows1 = new java.util.ArrayList();
			
			// When usersql matched nothing, result is empty, so a fresh list is used and the reply
			// holds only rows and count, without column metadata.
			if (result.size()>0) {
				rows1 = (java.util.ArrayList)result.get("rows");
			}
			
			Iterator iterator = usermap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> elem = (Map.Entry)iterator.next();
				String value = elem.getValue();
				Object[] row = new Object[5];
				for (int i = 0; i < 5; i++) {
					if (i == 1) {
						row[i] = value;
					} else {
						row[i] = "";
					}
				}
				rows1.add(row);
			}
			result.put("rows", rows1);
			result.put("count", rows1.size());
			
		}
		
		return new JSONObject(result).toJSONString();
		
	}
	
	
	/**
	 * Maps user numbers to fxtid (or fcorpuserid aliased as fxtid) by joining the given mapping
	 * table to t_pm_user on fuserid. Unlike getlczsdata there is no default table: any _table
	 * outside the four names gives a null reply.
	 */
	public String getxtmap(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String _table =  StringUtils.decode(paramMap.get("_table"));
		String ids =  StringUtils.decode(paramMap.get("ids"));
		String[] userids = ((JSONArray) JSON.parse(ids)).toArray(new String[]{});
		if (!"t_pm_easxtusermap".equals(_table) && !"t_pm_easwxusermap".equals(_table) && !"t_pm_easdtusermap".equals(_table)
				&& !"t_pm_easwlusermap".equals(_table))
			return null;
		String sql = (checkIsKccLightOfWX() ? "SELECT a.fcorpuserid fxtid,b.fnumber FROM " : "SELECT a.fxtid,b.fnumber FROM ");
		
		sql +=_table + " a,t_pm_user b where a.fuserid = b.fid and b.fnumber in (";
		
		for (int i = 0; i < userids.length; i++) {
			if (i > 0) {
				sql += ",";
			}
			sql += "?";
		}
		sql += ")";
		IRowSet rowSet = DbUtil.executeQuery(ctx, sql, userids);
		HashMap result=getresult( rowSet,0);
		return new JSONObject(result).toJSONString();
	}


	/**
	 * Returns active users whose number is in ids, optionally narrowed by a key matched as a
	 * substring of number, name, email or cell. The reply uses the list shape, so the org column
	 * appears under the key "displayname".
	 */
	public String innerGetPermissionUser(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String key =  StringUtils.decode(paramMap.get("key"));
		String ids =  StringUtils.decode(paramMap.get("ids"));
		String[] userids = ((JSONArray) JSON.parse(ids)).toArray(new String[]{});
		
		List<String> param = new ArrayList<String>();
		String sql="select u.fid,u.fnumber,u.fname_l2,p.femail,p.fcell, (SELECT top 1 orga.FDISPLAYNAME_l2  FROM T_ORG_Admin orga INNER JOIN T_ORG_Position orgpo "
				+ " ON orga.FID = orgpo.FAdminOrgUnitID INNER JOIN T_ORG_PositionMember orgp ON orgp.FPositionID = orgpo.FID where  orgp.FPersonID=p.fid) DISPLAYNAME"
				+ "  from t_pm_user u left join t_bd_person p on u.fpersonid =p.fid where u.fnumber in (";
		
		for (int i = 0; i < userids.length; i++) {
			if (i > 0) {
				sql += ",";
			}
			sql += "?";
			param.add(userids[i]);
		}
		sql += ")";
		
		if (key!=null&&key.toString().length()!=0) {
			sql += "  and  (u.fnumber like ?  or  u.fname_l2 like ? or p.femail like ? or p.fcell like ? )";
			
			param.add("%" + key.toString() + "%");
			param.add("%" + key.toString() + "%");
			param.add("%" + key.toString() + "%");
			param.add("%" + key.toString() + "%");
			
		}
		
		String currDate = getCurrentDate();
		
		sql += "  and (u.fisdelete=0 and u.fforbidden=0 and u.FEffectiveDate<" + currDate + " and u.FInvalidationDate>" + currDate + ")";
		
		IRowSet rowSet = DbUtil.executeQuery(ctx, sql, param.toArray(new String[param.size()]));
		
		HashMap result = getresult(rowSet,1); 
		 
		return new JSONObject(result).toJSONString();
		
	}

	/**
	 * True only when the "KccAPI" configuration item exists and the light config for the session's
	 * eid has entryRole "1". The configuration is reread on every call, and some callers call this
	 * several times while building one statement.
	 */
	private boolean checkIsKccLightOfWX() {
		boolean isKccLightWx = false;
		XTServiceConfig instance = XTServiceConfig.getInstance();
		if (instance.getConfigurationItem("KccAPI") != null) {
			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			String eid = sessionInfo.getEid();
			String entryRole = instance.getKccLightConfig(eid, "entryRole");
			isKccLightWx = "1".equals(entryRole) ? true : false;
		}
		return isKccLightWx;
	}
	
	/**
	 * Feeds a paged person picker. sql returns one page with full columns, and sqlall returns
	 * number, name and fxtid for every match; both share the same joins and WHERE text. Numbers in
	 * ids are excluded, a key or org-number filter applies, and users must be active. serviceId
	 * "21" with a _table inner-joins the mapping table, so only mapped persons appear.
	 */
	public String getPersonListForSelect(Map<String, String> paramMap) {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String key =  StringUtils.decode(paramMap.get("key"));
		String ids =  StringUtils.decode(paramMap.get("ids"));
		String serviceId = StringUtils.decode(paramMap.get("serviceId"));
		String _table = StringUtils.decode(paramMap.get("_table"));
		// 表名直接拼入SQL，只接受已知的用户映射表
		if ("21".equals(serviceId) && !StringUtils.isEmpty(_table) && !"t_pm_easxtusermap".equals(_table)
				&& !"t_pm_easwxusermap".equals(_table) && !"t_pm_easdtusermap".equals(_table)
				&& !"t_pm_easwlusermap".equals(_table))
			return null;
		// start and top are absolute row bounds, not an offset and page size: start 20, top 40
		// asks for rows 21 to 40. A missing or non-numeric value makes parseInt throw.
		int start =  Integer.parseInt(StringUtils.decode(paramMap.get("start")));
		int top =  Integer.parseInt(StringUtils.decode(paramMap.get("top")));
		String[] userids = ((JSONArray) JSON.parse(ids)).toArray(new String[]{});
		String number=StringUtils.decode(paramMap.get("number"));
		String sql="select distinct u.fid,u.fnumber,u.fname_l2,p.femail,p.fcell";
		if("21".equals(serviceId)&&!StringUtils.isEmpty(_table)) { //校验云之家用户
			sql += checkIsKccLightOfWX() ? ",x.fcorpuserid fxtid" : ",x.fxtid ";
		}
		sql+=" from t_pm_user u left join t_bd_person p on u.fpersonid =p.fid  ";
		String sqlall="select distinct u.fnumber";
		
		if("21".equals(serviceId)&&!StringUtils.isEmpty(_table)) { //校验云之家用户
			sqlall += checkIsKccLightOfWX() ? ",x.fcorpuserid fxtid " : ",x.fxtid ";
		}
		sqlall+=",u.fname_l2  from t_pm_user u left join t_bd_person p on u.fpersonid =p.fid  ";
		
		if("21".equals(serviceId)&&!StringUtils.isEmpty(_table)) { //校验云之家用户
			sql+=" inner join "+_table+" x on x.fpersonid= p.fid ";
			sqlall+=" inner join "+_table+" x on x.fpersonid= p.fid ";
			// Without the KccLight setting, a mapping row also needs a non-null fxtid to count.
			if (!checkIsKccLightOfWX()) {
				sql+=" and x.fxtid is not null ";
				sqlall+=" and x.fxtid is not null ";
			}
		}
		List<String> param = new ArrayList<String>();
		String whereSql="";
		if(userids.length>0) {
			whereSql="where u.fnumber not in  (";
			for (int i = 0; i < userids.length; i++) {
				if (i > 0) {
					whereSql += ",";
				}
				whereSql += "?";
				param.add(userids[i]);
			}
			whereSql += ")";
			
		}
		// key takes precedence; number is used only when key is empty. The org joins are appended
		// to both FROM parts before whereSql so the later WHERE can reference org.
		if (key!=null&&key.toString().length()!=0) {
			if(StringUtils.isEmpty(whereSql)) {
				whereSql=" where (u.fnumber like ?  or  u.fname_l2 like ? or p.femail like ? or p.fcell like ?) ";
			}else {
				whereSql +="  and (u.fnumber like ?  or  u.fname_l2 like ? or p.femail like ? or p.fcell like ?) ";
				
			}
			param.add("%" + key.toString() + "%");
			param.add("%" + key.toString() + "%");
			param.add("%" + key.toString() + "%");
			param.add("%" + key.toString() + "%");
		}else if (number!=null&&number.toString().length()!=0) {
			String numsql=" INNER JOIN T_ORG_PositionMember o on o.FPersonID=p.fid INNER JOIN T_ORG_Position po ON o.FPositionID = po.FID INNER JOIN T_ORG_Admin org ON po.FAdminOrgUnitID = org.FID ";
			
			sql+=numsql;
			sqlall+=numsql;
			if(StringUtils.isEmpty(whereSql)) {
				whereSql="where  org.flongnumber like ?";
			}else {
				whereSql +=" and  org.flongnumber like ?";
				
			}
			param.add(number    + "%");
		}
		String currDate = getCurrentDate();
		
		// Chooses "where" when no earlier filter produced a WHERE clause, otherwise "and".
		String activeJoin = StringUtils.isEmpty(whereSql) ? " where " : "  and ";
		sql += whereSql + activeJoin + "(u.fisdelete=0 and u.fforbidden=0 and u.FEffectiveDate<" + currDate + " and u.FInvalidationDate>" + currDate + ")";
		sqlall += whereSql + activeJoin + "(u.fisdelete=0 and u.fforbidden=0 and u.FEffectiveDate<" + currDate + " and u.FInvalidationDate>" + currDate + ")";
		
		IRowSet rowSet=null;
		HashMap result = null;
		HashMap result1 = null;
		try {
			
			 // Only the page query is wrapped by getLimitForRealPage. Both queries bind the same
			 // param list because they share whereSql.
			 rowSet = DbUtil.executeQuery(ctx,getLimitForRealPage(ctx, sql, start, top), param.toArray(new String[param.size()]));
			 IRowSet rowSet1 = DbUtil.executeQuery(ctx, sqlall, param.toArray(new String[param.size()]));

			 result = getresult(rowSet,1);
			 result1 = getresult(rowSet1,0);
		} catch (BOSException e) {
			logger.error("getPersonListForSelect:",e);
		} catch (SqlTranslateException e) {
			logger.error("getPersonListForSelect sql"+sql);
			logger.error("getPersonListForSelect:",e);
		} catch (SQLException e) {
			logger.error("getPersonListForSelect sql"+sql);
			logger.error("getPersonListForSelect:",e);
		}catch (Exception e) {
			logger.error("getPersonListForSelect sql"+sql);
			logger.error("getPersonListForSelect:",e);
		}
		// "count" is overwritten with the total from sqlall, capped at 1000 by getresult, so
		// clients see the number of matches rather than the page size. The full result is nested
		// under "allnumber" in the positional shape.
		result.put("allnumber", result1);
		result.put("count", result1.get("count"));
		return new JSONObject(result).toJSONString();
	}
	
	/**
	 * Formats the server's current local time as a JDBC escape literal {ts'yyyy-MM-dd HH:mm:ss'},
	 * which callers concatenate into SQL for the effective and invalidation comparisons.
	 */
	private String getCurrentDate() {
		Calendar cal = new java.util.GregorianCalendar();
		cal = new java.util.GregorianCalendar();
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return "{ts'" + sFormat.format(cal.getTime()) + "'}";
	}
	
	private String getLimitForRealPage(Context ctx, String sql, int start, int top) throws BOSException, SqlTranslateException, SQLException {
		java.sql.Connection cn = null;
		try {
			cn = QueryConnectionProvider.getConnection(ctx);
			int dbType = KSqlUtil.getDbType(cn);
			sql = TransUtil.translate(sql,dbType, new FormatOptions());
			if(dbType ==  7 
			|| dbType ==  8 
			|| dbType ==  2
			|| dbType ==  11){
				StringBuffer sqlLimit = new StringBuffer();
				sqlLimit.append("/*dialect*/")
						.append(" SELECT * FROM(")
						.append("SELECT tableA.*, ROWNUM RN " )
						.append(" FROM ( ")
						.append(sql)
						.append(" )tableA )")
						.append("WHERE RN >")
						.append(start)
						.append(" AND RN <= ")
						.append(top);
				
				return sqlLimit.toString();
				
			}else if(dbType == 3){
				return getLimitStringForMSSqlSrv(sql, start, top);
				
			}else if(dbType ==  1
			|| dbType ==  9){
				return getLimitStringForDB2(sql, start, top);
			}else{
				return sql;
			}
		}
		finally {
			if(cn!=null)
				cn.close();
		}

	}

	/**
	 * Splits the statement at the first " FROM " and the first " ORDER BY ", both upper-case and
	 * space-delimited. The ORDER BY text moves inside ROWNUMBER() OVER(...), so the numbering
	 * follows that order. BETWEEN start+1 AND top is inclusive, so start 10, top 20 keeps RN 11 to
	 * 20, the same window as the ROWNUM form. Without " FROM " the index is -1 and substring
	 * throws.
	 */
	private String getLimitStringForDB2(String sql, int start, int top) {
		// 根据from来分割
		int formIndex = sql.indexOf(" FROM ");
		String selectStr = sql.substring(0, formIndex);
	
		int orderIndex = sql.indexOf(" ORDER BY ");
		String orderStr = orderIndex < 0 ? "" : sql.substring(orderIndex);
		
		String fromSql = orderIndex < 0 ? sql.substring(formIndex) : sql.substring(formIndex, orderIndex);
		
		StringBuffer sqlStr = new StringBuffer(" SELECT * FROM (");
		sqlStr.append(selectStr);
		sqlStr.append(",ROWNUMBER() OVER(");
		sqlStr.append(orderStr);
		sqlStr.append(") AS RN ");
		sqlStr.append(fromSql);
		sqlStr.append(" ) AS TA WHERE TA.RN BETWEEN ");
		sqlStr.append(start + 1);
		sqlStr.append(" AND ");
		sqlStr.append(top);
		return "/*dialect*/" + sqlStr.toString();
	}
	
	
	private String getLimitStringForMSSqlSrv(String sql, int start, int top) throws BOSException  {
		try {
			// Any parse or formatting failure is rethrown as a BOSException wrapping the cause.
			SelectParser bizSelectParser = new SelectParser(sql);
			SqlSelect bizSqlSelect = (SqlSelect)bizSelectParser.select();
			// top is applied as the limit, and when start is positive the rows up to start are
			// skipped, so this form returns rows start + 1 to top. A top of zero or less sets the
			// limit to Integer.MAX_VALUE, which leaves the result effectively uncapped.
			if(top>0){
				bizSqlSelect.limit = new SqlSelectLimit(top);
			}else{
				bizSqlSelect.limit = new SqlSelectLimit(Integer.MAX_VALUE);
			}
			StringBuffer selectBuffer = new StringBuffer();
			SQLFormater formater = new QuerySQLFormater(selectBuffer);
			formater.formatSelectBase(bizSqlSelect);
			sql = selectBuffer.toString();
			if(start>0){
				// ROW_NUMBER over (SELECT 0) numbers the already limited rows in no defined order.
				// For example, start 20, top 40 keeps 40 rows inside and drops the first 20
				// outside.
				sql = "SELECT * FROM (SELECT tableA.*, ROW_NUMBER() OVER(ORDER BY (SELECT 0)) RN FROM (" + sql + ") tableA) tableB WHERE RN > " + start;
			}
			return "/*dialect*/" + sql;
		} catch (Exception e) {
			throw new BOSException("getLimitStringForMSSqlSrv",e);
		}	
	}
	
	
	/**
	 * Matches each id both as a person id and as a user id, so every id is bound twice. Example:
	 * ids ["a","b"] gives params [a,b,a,b], in the order of the two IN lists. Only
	 * t_pm_easxtusermap is read, and its fxtid is returned as openid whatever the KccLight
	 * setting.
	 */
	public String getOpenIdsByUserOrPerson(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		
		String ids =  StringUtils.decode(paramMap.get("ids"));
		String[] userids = ((JSONArray) JSON.parse(ids)).toArray(new String[]{});
		String sql="select fxtid openid,pu.fid userid,pu.fpersonid  personid from t_pm_easxtusermap  um inner join t_pm_user pu on pu.fid = um.fuserid  where pu.fpersonid in (";
		List<String> param = new ArrayList<String>();
		for (int i = 0; i < userids.length; i++) {
			if (i > 0) {
				sql += ",";
			}
			sql += "?";
			param.add(userids[i]);
		}
		sql += ")  or pu.fid in (";
		for (int i = 0; i < userids.length; i++) {
			if (i > 0) {
				sql += ",";
			}
			sql += "?";
			param.add(userids[i]);
		}
		sql += ") ";
		IRowSet rowSet = DbUtil.executeQuery(ctx, sql, param.toArray(new String[param.size()]));
		HashMap result = getresult( rowSet,1);
		return new JSONObject(result).toJSONString();

	}

	/**
	 * Returns, in the list shape, those of the given user numbers whose t_pm_user row is deleted
	 * or forbidden; active or unknown numbers are absent.
	 */
	public String checkUsers(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		
		String ids =  StringUtils.decode(paramMap.get("ids"));
		String[] userids = ((JSONArray) JSON.parse(ids)).toArray(new String[]{});
		String sql="select fnumber from t_pm_user where (fisdelete=1 or fforbidden=1) and fnumber in (";
		for (int i = 0; i < userids.length; i++) {
			if (i > 0) {
				sql += ",";
			}
			sql += "?";
		}
		sql += ") ";
		IRowSet rowSet = DbUtil.executeQuery(ctx, sql,userids);
		HashMap result = getresult( rowSet,1);
		return new JSONObject(result).toJSONString();

    }
	
 /**
  * ids here is comma-separated text, not a JSON array. Non-empty ids are looked up by fxtid in
  * t_pm_easxtusermap; the WHERE on e.fxtid drops users with no mapping row despite the left join.
  * Otherwise an exact person name is matched, and with both empty rowSet stays null and the reply
  * is "{}".
  */
 public String getPerson1(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String ids =  StringUtils.decode(paramMap.get("ids"));
		String name =  StringUtils.decode(paramMap.get("name"));
		String[] userids =ids.split(",");
		IRowSet rowSet=null;
		if(!StringUtils.isEmpty(ids)) {
			 String sql="select u.fid userid,e.fxtid openid,p.fid personid,p.femail email,p.fcell cell from t_pm_user u left join t_bd_person p on u.fpersonid =p.fid  left join t_pm_easxtusermap e on u.fid =e.fuserid where e.fxtid in( ";
			 for (int i = 0; i < userids.length; i++) {
					if (i > 0) {
						sql += ",";
					}
					sql += "?";
				}
				sql += ") ";
				rowSet = DbUtil.executeQuery(ctx, sql,userids);
		}else {
			if(!StringUtils.isEmpty(name)) {
				 String sql="select u.fid userid,p.fid personid,p.femail email,p.fcell cell from t_pm_user u left join t_bd_person p on u.fpersonid =p.fid  where p.fname_l2=?";
				 rowSet = DbUtil.executeQuery(ctx, sql,new Object[] {name});
			}
		}
		HashMap result = getresult( rowSet,1);
		return new JSONObject(result).toJSONString();

    }
 /**
  * Passes the request's lightAppName to the OSF service "getLightAppPermissionService" under the
  * key "lightAysName". It returns that service's result serialized as JSON, logging the input and
  * output at error level.
  */
 public String getUsersPerpageForReportAys(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		Map params=new HashMap();
		String lightAppName= StringUtils.decode(paramMap.get("lightAppName"));
		Logger logger = Logger.getLogger(ServiceApi_V117_Impl.class);
		logger.error("getUsersPerpageForReportAys::::"+lightAppName);
		params.put("lightAysName", lightAppName);
		Object result=OSFAppUtil.callService(ctx,"getLightAppPermissionService", params);
		logger.error("getUsersPerpageForReportAys1::::"+JSON.toJSONString(result));
		return JSON.toJSONString(result);
 }
 
 /**
  * Hands the session context and the undecoded parameter map to
  * YzjFlowCenterUtils.createYZJFlowCenterMould and returns its result map as JSON.
  */
 public String createYZJFlowCenterModel(Map<String, String> paramMap) throws Exception {
	 	SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		HashMap<String, Object> resultMap = YzjFlowCenterUtils.createYZJFlowCenterMould(ctx, paramMap);
		return JSON.toJSONString(resultMap);
	}

}
