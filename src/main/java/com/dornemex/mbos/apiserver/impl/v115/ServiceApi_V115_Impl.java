/*
 * Serves version 1.15 of the mobile API on top of the 1.14 implementation, answering each call
 * with a JSON string or a plain label. Workflow binding calls read and delete rows of the workflow
 * binding table, and enrich each row with the localized process and activity names from the
 * enactment service. The org tree call picks a filter from the request and the session's units. It
 * lists the user's primary admin org and its ancestors, then runs the admin tree query and expands
 * that ancestor path recursively. The remaining calls read the shared XTServiceConfig singleton to
 * report secrets, the messaging channel in use, or menu creation results.
 */
package com.dornemex.mbos.apiserver.impl.v115;

import com.alibaba.fastjson.JSON;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.query.IQueryExecutor;
import com.dornemex.bos.dao.query.QueryExecutorFactory;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.SorterItemCollection;
import com.dornemex.bos.metadata.entity.SorterItemInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.bos.workflow.ProcessDefInfo;
import com.dornemex.bos.workflow.define.ActivityCollection;
import com.dornemex.bos.workflow.define.ActivityDef;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.basedata.org.CtrlUnitInfo;
import com.dornemex.eas.basedata.org.OrgUnitInfo;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.jdbc.rowset.IRowSetMetaData;
import com.dornemex.mbos.api.ServiceApi_V115;
import com.dornemex.mbos.apiserver.impl.v114.ServiceApi_V114_Impl;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;
import com.dornemex.mbos.util.WXMenuUtils;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.ConfigurationItem;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Inherits every endpoint of the 1.14 implementation, so only the methods below are added or
 * overridden here.
 */
public class ServiceApi_V115_Impl extends ServiceApi_V114_Impl implements ServiceApi_V115 {

	private Logger logger = Logger.getLogger(ServiceApi_V115_Impl.class);
	
	
	@Override
	public String getVersion() {
		// Reported version string for this API layer, replacing the one inherited from the 1.14
		// parent.
		return "1.15";
	}
	
	public String getBindList(Map<String, String> paramMap) throws IOException  {
		
		// The path arrives URL-encoded and is decoded with the platform default charset before it
		// is used as the query key.
		String fpath = URLDecoder.decode(paramMap.get("fpath"));
		
		List resultlist = new ArrayList();
		
		String sql = "select * from t_wfr_mbos_workflow where  fpath = ? ";
		
		Object[] params = new Object[] { fpath };
		
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		try {
			// Every row bound to this path becomes one map, so the JSON array has one entry per
			// binding row.
			IRowSet rowSet = DbUtil.executeQuery(ctx,sql,params);
			while (rowSet.next()) {
				
				String procdefid = rowSet.getString("procdefid");
				String actDefId = rowSet.getString("actDefId");
				String url = rowSet.getString("url");
				String fparentprocdefid = rowSet.getString("fparentprocdefid");
				String bostype = rowSet.getString("bostype");
				Map map = new HashMap();
				map.put("procdefid", procdefid);
                IEnactmentService service = EnactmentServiceFactory.createEnactService(ctx);  
                ProcessDefInfo processInstInfo = service.getProcessDefInfo(procdefid);  
                String processname = processInstInfo.getProcDefName(ctx.getLocale()); 
                
                // The full definition is fetched by the hash stored on the process info, because
                // the activity list lives on ProcessDef, not on ProcessDefInfo.
                ProcessDef def = service.getProcessDefByDefineHashValue(processInstInfo.getMd5HashValue());  
                ActivityCollection actColl = def.getActivitys();  
                // Scans all activities for the row's actDefId. If none matches, the map has no
                // actName key. If several match, the last one wins.
                for(int i = 0; i<actColl.size();i++){
                	ActivityDef actdef = actColl.get(i);
                	String actId = actdef.getID(); 
                	String actName = actdef.getName(ctx.getLocale());
                	if(actId.equals(actDefId)){
                		map.put("actName", actName);
                	}
                }
                map.put("processname", processname);
                map.put("actDefId", actDefId);
				map.put("url", url);
				map.put("bostype", bostype);
				map.put("fparentprocdefid", fparentprocdefid);
				resultlist.add(map);
			}
		} catch (Exception e) {
			logger.error(" getBindList error", e);
			throw new IOException(" getBindList error", e);
		}
		return JSON.toJSONString(resultlist);
	}
	public String deleteBind(Map<String, String> paramMap) throws IOException {
		
		String fpath = URLDecoder.decode(paramMap.get("fpath"));
		
		String bostype = paramMap.get("bostype");
		String procDefid = paramMap.get("procDefid");
		String fparentProcDefid = paramMap.get("fparentProcDefid");
		String actDefId = paramMap.get("actDefId");
		// Result is {"success":true} or {"success":false}. Errors are logged and reported in the
		// map, never thrown to the caller.
		Map resutMap = new HashMap<String,Object>();
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		try {
			// Matches on path, activity and process definition together, so only bindings with all
			// three values equal are removed.
			String sql = "delete from  t_wfr_mbos_workflow where  fpath=? and  actdefid=? and procdefid= ?  ";
			Object[] params = new Object[] { fpath,actDefId, procDefid };
			DbUtil.execute(ctx, sql, params);
			resutMap.put("success", true);
		} catch (Exception e) {
			logger.error("deleteBind error",e);
			resutMap.put("success", false);
		}
		
		return JSON.toJSONString(resutMap);
	}
	public String getOrgsList(Map<String, String> paramMap) throws Exception {
		String showAllOrg = paramMap.get("showAllOrg");
		String parentid = paramMap.get("id");
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		CtrlUnitInfo unit = ContextUtil.getCurrentCtrlUnit(ctx);
		boolean isShowUserRangeAdminOrg = true;
		EntityViewInfo viewInfo = new EntityViewInfo();
		OrgUnitInfo curOrg = ContextUtil.getCurrentOrgUnit(ctx);
		// Prefers the current org unit and falls back to the control unit; the value is null when
		// neither is set.
		String currentCuLongNumber = (null == curOrg ? null == unit ? null : unit.getLongNumber() : curOrg.getLongNumber());
		String currentCuNumber = (null == curOrg ? null == unit ? null : unit.getNumber() : curOrg.getNumber());
		String cuLN = null == currentCuLongNumber ? "" : currentCuLongNumber;
		String cuNumber = null == currentCuNumber ? "" : currentCuNumber;
		
		// True only when showAllOrg is an empty string and a control unit exists. For example,
		// showAllOrg="" with a unit gives true and takes the else branch below.
		Boolean isallorg = Boolean.valueOf("".equals(showAllOrg) && null != unit);
		// A non-empty showAllOrg, or a showAllOrg with no control unit, browses the plain tree:
		// children of the given id, or root nodes when the id is absent or "rootId".
		if ((null != showAllOrg) && ((!"".equals(showAllOrg)) || (null == unit))) {
			FilterInfo fi = new FilterInfo();
			if ((parentid != null) && (!("rootId".equals(parentid)))){
				fi.getFilterItems().add(new FilterItemInfo("parent.id", URLDecoder.decode(parentid)));
			}
			else{
				fi.getFilterItems().add(new FilterItemInfo("parent.id is null"));
			}
			viewInfo.setFilter(fi);
		}else{
			String cuId = unit.getId().toString();
			FilterInfo fi = new FilterInfo();
			if ((parentid != null) && (!("rootId".equals(parentid)))){
				fi.getFilterItems().add(new FilterItemInfo("parent.id", URLDecoder.decode(parentid)));
				viewInfo.setFilter(fi);
			}
			else{
				// At the root level, the else branch restricts nodes to the current control unit
				// and to the user's org range, sorted by long number.
				fi.getFilterItems().add(new FilterItemInfo("CtrlUnit.id", cuId));
				viewInfo.setFilter(fi);
				
		        if (isShowUserRangeAdminOrg) {
		          // Passing null skips the control unit clause, so the subquery covers the user's
		          // whole type-20 org range.
		          String sql = getUserRangeAdminOrgSql(null,ctx);

		          fi.getFilterItems().add(new FilterItemInfo("AdminOrgUnit.id", sql, CompareType.INNER));
		        }
		        
				SorterItemCollection coll = new SorterItemCollection();
				coll.add(new SorterItemInfo("longNumber"));
				viewInfo.setSorter(coll);
			}
		}
		
		List<Map> children = new ArrayList();

		String userid = ContextUtil.getCurrentUserInfo(ctx).getId().toString();
	      String partSql = "select top 1 d.fid                       from t_org_positionmember a,                            t_pm_user            b,                            t_org_position       c,                            t_org_admin          d                      where b.fpersonid = a.fpersonid                        and c.fid = a.fpositionid                        and c.fadminorgunitid = d.fid                        and b.fid = ? and a.FISPRIMARY ='1'"; 
		// Selects the user's primary-position admin org plus every ancestor whose long number
		// followed by '!' prefixes it, ordered by level. For an org A!B!C this yields A, A!B and
		// A!B!C.
		String sql = "select b.fid,b.flongnumber from t_org_admin a ,t_org_admin b where 1=1 and (( (SUBSTRING(a.FLongNumber, 1,LENGTH(b.FLongNumber) + 1) = b.FLongNumber || '!') and b.FLEVEL <a.FLEVEL) or (a.FLONGNUMBER  = b.FLONGNUMBER ))   and a.fid =("+partSql+") order by b.FLEVEL ";
	    IRowSet rowset = DbUtil.executeQuery(ctx,sql, new Object[]{userid});
	    HashMap usermap = new HashMap();
	    
	      int num = 0;
	      while (rowset.next()) {
	          // Maps each org id on that ancestor path to its depth index, e.g. {A:0, B:1, C:2}.
	          // getchildmap uses the map to decide which nodes open.
	          usermap.put(rowset.getString("fid").toString(), Integer.valueOf(num));
	          num++;
	      }
		
	      getchildmap(viewInfo, usermap, children, isallorg);
		
	      String json = JSONUtils.convertObjectToJson(ctx,children);

		return json;
	}
	/**
	 * Builds a subquery returning the ids of admin orgs in the current user's org range entries of
	 * type 20. It is optionally narrowed to one control unit when cuid is non-empty.
	 */
	private String getUserRangeAdminOrgSql(String cuid,Context ctx) {
	    StringBuilder sql = new StringBuilder();
	    sql.append(" select org.FId from T_ORG_Admin org ");
	    sql.append(" INNER JOIN T_PM_OrgRange orgRange ON org.FID = orgRange.FOrgID ");
	    sql.append(" WHERE orgRange.FType = 20 ");
	    if (!StringUtils.isEmpty(cuid)) {
	      sql.append(" and org.FControlUnitId ='").append(cuid).append("'");
	    }
	    sql.append(" and orgRange.FUserID= '").append(ContextUtil.getCurrentUserInfo(ctx).getId().toString()).append("'");
	    sql.append("; ");

	    return sql.toString();
	}
	/**
	 * Appends one node map per query row to children and returns that same list. It recurses into
	 * nodes on the user's ancestor path so the tree arrives pre-expanded down to the user's org.
	 */
	private List<Map> getchildmap(EntityViewInfo viewInfo, HashMap usermap,List<Map> children, Boolean isallorg) throws Exception{
		
		MetaDataPK queryPK = MetaDataPK.create("com.dornemex.eas.basedata.org.app.NewAdminTreeQuery");
		IQueryExecutor queryExcu = QueryExecutorFactory.getRemoteInstance(queryPK);
		
		queryExcu.setObjectView(viewInfo);

		IRowSet rs = queryExcu.executeQuery();
		IRowSetMetaData md = rs.getRowSetMetaData();
		
		while(rs.next()){
			Boolean isopen = false;
			String id = rs.getString("id").toString();
			// Removing the id after the first match means each ancestor opens once, even though
			// the recursive calls share the same usermap.
			if(usermap.containsKey(id)){
				isopen = true;
				usermap.remove(id);
			}
			
			HashMap map = new HashMap();
			int count = md.getColumnCount();
			// Column indexes are 1-based; every column of the row is copied into the "prop" map
			// under its query column name.
			for(int i = 1;i<=count;i++){
				String columnName = md.getColumnName(i);
		        Object value = rs.getObject(i);
		        map.put(columnName, value);
			}
			
			Map child = new HashMap();
            child.put("id", id);
            child.put("number", rs.getString("longNumber"));
            child.put("name", rs.getString("name")==null?"":rs.getString("name"));
            
            // The value stored under isLeaf is the negation of the row's isLeaf column.
            child.put("isLeaf", !rs.getBoolean("isLeaf"));
            if(rs.getString("parent.id") == null){
            	// Root nodes get the parentId "0" so the client always receives a non-null parent.
            	child.put("parentId", "0");
            }else{
            	child.put("parentId", rs.getString("parent.id"));
            }
            child.put("isopen", isopen);
            // Expand the user's own org branch recursively
            if(isopen && !isallorg){
            	List<Map> rootchildren = new ArrayList();
            	EntityViewInfo rootviewInfo = new EntityViewInfo();
            	FilterInfo fi = new FilterInfo();
				// The child query filters only on parent id, so nested levels are not limited by
				// control unit or org range.
				fi.getFilterItems().add(new FilterItemInfo("parent.id = '" + id + "' "));
				rootviewInfo.setFilter(fi);
            	getchildmap(rootviewInfo,usermap, rootchildren, isallorg);
            	child.put("child", rootchildren);
            }
            child.put("prop", map);
            children.add(child);
		}
		
		return children;
	}
	
	public String getWxappSecret(Map<String, String> paramMap) throws IOException{
		String wxAppid = paramMap.get("wxAppid");
		String cropid = paramMap.get("cropid");
		// Looks up the secret configured for the requested app id; the value is returned as the
		// raw response body.
		String secret = XTServiceConfig.getInstance().getWXSecret(wxAppid);
		return secret;
	}
	
	/**
	 * Returns a label for the messaging platform in use. The checks run in a fixed order and the
	 * first match wins.
	 */
	public String useWxOrYzj(Map<String, String> paramMap) throws IOException{
		XTServiceConfig instance = XTServiceConfig.getInstance();
		ConfigurationItem item = instance.getConfigurationItem("WX");
		// A configured "WX" item takes priority over every other check and is tested outside the
		// try block.
		if(item != null) {
			return "iswx";
		}
		try {
			final String version = (String) instance.getXTInfoProperties().get("apiVersion");
			if("flowcenter".equals(version)) {
				return "isyzjfc";
			}
			ConfigurationItem dingtalkItem = instance.getConfigurationItem("Dingtalk");
			// A configuration item alone is not enough; the matching check method must also
			// confirm the app type.
			if(dingtalkItem!=null && instance.checkIsDingtalkApp()){
				return "isDingtalk";
			}
			 ConfigurationItem welinkItem = instance.getConfigurationItem("WeLink");
			 if(welinkItem!=null&& instance.checkIsWeLink()){
				 return "isWelink";
			 }
			final String otherAppUrl = XTServiceConfig.getInstance().getOtherAppUrl("tokenurl");
			if(!StringUtils.isEmpty(otherAppUrl)) {
				return "isOther";
			}
			final String mcloudUrl = instance.getXTMcloudUrl();
			// An empty cloud URL, or one containing either of two fixed host substrings, counts as
			// the default "isyzj" channel. Any other URL is reported as "isPrivate".
			if(StringUtils.isEmpty(mcloudUrl) || (mcloudUrl.contains("yunzhijia.com") || (mcloudUrl.contains("dornemex.com")))) {
				return "isyzj";
			}else {
				return "isPrivate";
			}
		}catch(Exception e) {
			return "isyzj";
		}
	}
	
	/**
	 * 调用微信接口保存菜单
	 */
	public String saveWxMenu(Map<String, String> paramMap) throws IOException {
		String wxAppid = paramMap.get("wxAppId");
		String cropid = paramMap.get("cropid");
		String secret = XTServiceConfig.getInstance().getWXSecret(wxAppid);
		Map resultMap = new HashMap();
		// Menu creation is attempted only when a secret is configured. Otherwise the response
		// carries success=false and a configuration message.
		if(StringUtils.isEmpty(secret)){
			resultMap.put("success", false);
			resultMap.put("msg", "XTServiceconfig配置文件没有配置微信应用");
		}else{
			// The map returned by WXMenuUtils replaces the local one and is serialized as the
			// response.
			resultMap= WXMenuUtils.createMenu(paramMap);
		}
		return JSON.toJSONString(resultMap);
	}
	
}
