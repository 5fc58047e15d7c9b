/*
 * Serves the version 1.08 mobile API calls for workflow setup: listing the process definitions
 * tied to a bill type, listing a process's approval, manual and message activities, and storing a
 * mobile URL and path against a process activity. getProcessByBillId tries three sources in order
 * (form templates, event-to-process bindings, then a ProcDef metadata query) and returns as soon
 * as one matches. The last two sources also append child processes found in process instance
 * records. Results are serialised to JSON with fastjson. Errors are mostly logged and produce an
 * empty or partly filled list instead of being thrown.
 */
package com.dornemex.mbos.apiserver.impl.v108;

import com.alibaba.fastjson.JSON;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.query.IQueryExecutor;
import com.dornemex.bos.dao.query.QueryExecutorFactory;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.workflow.ProcessDefInfo;
import com.dornemex.bos.workflow.biz.BizEventMap;
import com.dornemex.bos.workflow.biz.BizProcInfo;
import com.dornemex.bos.workflow.biz.EventUtils;
import com.dornemex.bos.workflow.define.ActivityCollection;
import com.dornemex.bos.workflow.define.ActivityDef;
import com.dornemex.bos.workflow.define.ExtendedAttributeCollection;
import com.dornemex.bos.workflow.define.ManpowerActivityDef;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.bos.workflow.define.extended.ApproveActivityDef;
import com.dornemex.bos.workflow.define.extended.MessageActivityDef;
import com.dornemex.bos.workflow.enactment.WfEngine;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.base.form.extend.flow.ITemplate;
import com.dornemex.eas.base.form.extend.flow.TemplateFactory;
import com.dornemex.eas.base.form.extend.flow.TemplateWorkFlowCollection;
import com.dornemex.eas.base.form.extend.flow.TemplateWorkFlowInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.api.ServiceApi_V108;
import com.dornemex.mbos.apiserver.impl.v107.ServiceApi_V107_Impl;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ServiceApi_V108_Impl  extends ServiceApi_V107_Impl implements ServiceApi_V108 {
	/**
	 * Declares its own private logger, since the parent's logger is not visible here.
	 */
	private Logger logger=Logger.getLogger(ServiceApi_V108_Impl.class);
	public String getVersion() {
		return "1.08";
	}

	/**
	 * Reads the key bosType. Each result entry is a map with id, name and code, while child
	 * process entries carry only id and name.
	 */
	public String getProcessByBillId(Map<String, String> paramMap) throws IOException {
		String bosType= paramMap.get("bosType");
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		List resultlist = new ArrayList();
		// Finds the form for this bos type whose table name matches either pattern. Only the first
		// row is used.
		String sql = "select fformid from t_bas_formentity where fbostype=?  and (ftablename like 'CT_WFB%' OR ftablename like 'CT_ODM') ";
		String formID = null;
		try {
			IRowSet rowset = DbUtil.executeQuery(ctx, sql, new Object[]{ bosType });
			if(rowset.next())
			{
				formID = rowset.getString("fformid");
			}
		} catch (BOSException e1) {
			e1.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(!StringUtils.isEmpty(formID))
		{
			try {
				String tempid = null;
				// Looks for a used template (FUsedState = 2) under the fixed control unit first
				// and only then under the caller's current control unit. The first row found wins.
				String sql2 = "select fid from t_bas_template where fformid='"+formID+ "' and fControlUnitID = 'eThjryu4wEKoEK1veu3ZzDUlqpQ=' and FUsedState = 2";
				String cuSql = "select fid from t_bas_template where fformid='"+formID+ "' and fControlUnitID = '"+ContextUtil.getCurrentCtrlUnit(ctx).getId().toString()+"' and FUsedState = 2";
				IRowSet result = DbUtil.executeQuery(ctx, sql2);
				if(result.next())
					tempid = result.getString(1);
				else {
					result = DbUtil.executeQuery(ctx, cuSql);
					if(result.next())
						tempid = result.getString(1);
				}
				if(!StringUtils.isEmpty(tempid))
				{
					// Each workflow entry of the template becomes one list entry. This branch
					// returns immediately, even with zero entries ("[]"), so no child processes
					// are added and the later sources are skipped.
					ITemplate iTemplate= TemplateFactory.getLocalInstance(ctx);
					TemplateWorkFlowCollection twc=iTemplate.getTemplateInfo(new ObjectUuidPK(tempid)).getEntries();
					int size = twc.size();
					for(int i=0;i<size;i++)
					{
						TemplateWorkFlowInfo workflow=twc.get(i);
						IEnactmentService service = EnactmentServiceFactory.createEnactService(ctx);
						ProcessDefInfo procinfo=service.getProcessDefInfo(workflow.getFlowId());
						Map map = new HashMap();
						map.put("id",procinfo.getProcDefId());
						map.put("name",procinfo.getProcDefName(ctx.getLocale()));
						map.put("code", procinfo.getMeta().getProcCode());
						resultlist.add(map);
					}
					return JSON.toJSONString(resultlist);
				}
			} catch (EASBizException e) {
				e.printStackTrace();
			} catch (BOSException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		try
		{
			// Builds a quoted, comma-separated id list for the SQL IN clause; ids p1 and p2 give
			// "'p1','p2'".
			String procids="";
			  
			  if(!StringUtils.isEmpty(bosType))
			  {
				  //发布事件
				  IMetaDataPK submitPk=new MetaDataPK("dfd2c083-00fa-1000-e000-001fc0a813e6");
				  // Only the first matched event entry is used.
				  BizEventMap.EventStructEntry[] ee = 		
					 EventUtils.getMatchedEventStructEntries(ctx, BOSObjectType.create(bosType), submitPk);
				  if(ee.length>0)
				  {
					  BizEventMap.EventStructEntry entry = ee[0];
					  String operationName = entry.getOperation();//动作名称
					  String functionName = entry.getFunction();//全路径 
					  // Splits the full function path at its last dot; "a.b.C" gives the package
					  // "a.b" and the function "C". A path with no dot makes substring(0, -1)
					  // throw, which the outer catch logs.
					  String bizPackage = functionName.substring(0, functionName.lastIndexOf("."));
					  functionName = functionName.substring(functionName.lastIndexOf(".")+1);
					  // Each value in the returned map is cast to an ArrayList of BizProcInfo.
					  Map  procRelationMap = WfEngine.getEngine(ctx).getStoreManager().getProcessStorer()
							  .getBizProcRelationMap(functionName, bizPackage, operationName);
					  List<BizProcInfo> bpiList = new ArrayList<BizProcInfo>();
					  Iterator iterator = procRelationMap.entrySet().iterator();
					  Set procdefidSet = new HashSet();
					  while (iterator.hasNext()) {
					    Map.Entry entry1 = (Map.Entry)iterator.next();
					    
					    ArrayList bizProcInfos=(ArrayList) entry1.getValue();
					    for(int i=0;i<bizProcInfos.size();i++){
							 BizProcInfo bizProcInfo=(BizProcInfo) bizProcInfos.get(i);
							 IEnactmentService service = EnactmentServiceFactory.createEnactService(ctx);
							ProcessDefInfo procinfo=service.getProcessDefInfo(bizProcInfo.getProcDefId());
							// procdefidSet keeps each process id once across all map entries, so
							// the first occurrence decides the name and code.
							if(!procdefidSet.contains(bizProcInfo.getProcDefId())){
								Map map = new HashMap();
								map.put("id",bizProcInfo.getProcDefId());
								map.put("name",procinfo.getProcDefName(ctx.getLocale()));
								map.put("code", procinfo.getMeta().getProcCode());
								resultlist.add(map);
								if(!StringUtils.isEmpty(procids)) procids+=",";
								procids+="'"+bizProcInfo.getProcDefId()+"'";
								procdefidSet.add(bizProcInfo.getProcDefId());
							}
						}
					  }
					  // Returns whenever an event matched, even with no processes, so the metadata
					  // query below runs only when bosType is empty or no event matched; procids
					  // is therefore still empty there.
					  if(!StringUtils.isEmpty(procids))getChildProc( resultlist,procids, ctx);
					  return JSON.toJSONString(resultlist);
				  }
			  }

			  // The fallback reads process definitions whose billbostype equals the requested
			  // type.
			  IMetaDataPK procDefPK = new MetaDataPK("com.dornemex.bos.workflow.metas.ProcDef");
			IQueryExecutor exec = QueryExecutorFactory.getLocalInstance(ctx,procDefPK);
			
			
			FilterInfo filter=new FilterInfo();
			filter.getFilterItems().add(new FilterItemInfo("billbostype", bosType));

			EntityViewInfo result=new EntityViewInfo();
			result.setFilter(filter);
			exec.setObjectView(result);
			IRowSet rowSet=exec.executeQuery();

			while(rowSet.next())
			{
				String id = rowSet.getString("FPROCDEFID");
				String name = rowSet.getString("FNAME");
				String code = rowSet.getString("FPROCCODE");
				if(!StringUtils.isEmpty(procids)) procids+=",";
				procids+="'"+id+"'";
				Map map = new HashMap();
				map.put("id",id);
				map.put("name",name);
				map.put("code", code);
				resultlist.add(map);
			}
			
			// Child processes are appended only when at least one id was collected.
			if(!StringUtils.isEmpty(procids)) 
				getChildProc(resultlist, procids, ctx);
		}
		catch(Exception e)
		{
			// Any failure is logged, and the list built so far is still returned.
			logger.error("getProcessByBillId error ",e);
		}
		return JSON.toJSONString(resultlist);
	}
 //把子流程信息加入结果列表
	private void getChildProc(List resultlist, String ids,Context ctx) throws Exception
	{
		// Takes distinct child definitions from process instances whose parent is in ids. The
		// caller passes only a non-empty quoted list, since "in ()" would be invalid SQL. Child
		// ids may repeat ids already in the list.
		String childsql = "select   distinct (FPROCdefid),FPROCDEFNAME_L2  from T_WFR_PROCINST where   FPARENTPROCDEFID in ("+ids+") ";
		IRowSet rowset = DbUtil.executeQuery(ctx, childsql);
		while(rowset.next())
		{
			Map map = new HashMap();
			map.put("id",rowset.getString("fprocdefid"));
			map.put("name",rowset.getString("fprocdefname_l2"));
			resultlist.add(map);
		}
	}
	/**
	 * Reads the key id, resolves the definition through its MD5 hash value, and returns a JSON
	 * list of {actId, actName} for approve, manual and message activities in definition order.
	 * Other activity types are skipped.
	 */
	public String getActByProcess(Map<String, String> paramMap) throws IOException {
		String id= paramMap.get("id");
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		List actListAd = new ArrayList();
		List actsList = new ArrayList();
		
			
			IEnactmentService enactmentService;
			try {
			enactmentService = EnactmentServiceFactory.createEnactService(ctx);
			ProcessDefInfo procdefinfo =  enactmentService.getProcessDefInfo(id);
			ProcessDef def = enactmentService.getProcessDefByDefineHashValue(procdefinfo.getMd5HashValue());
			String actId=null;
			String actName=null;
			ActivityCollection actColl = def.getActivitys();
			for(int i=0;i<actColl.size();i++){
			ActivityDef actdef = actColl.get(i);
			
			if(actdef instanceof ApproveActivityDef || actdef instanceof ManpowerActivityDef){

				ExtendedAttributeCollection extendAttrCol = actdef.getActivityHeader().getExtendedAttributes();
				extendAttrCol.get("customUIStatus");
				actId=actdef.getID();
				actName=actdef.getName(ctx.getLocale());
				Map m =new HashMap();
				m.put("actId",actId);
				m.put("actName",actName);
				actsList.add(m);
			}
			else if(actdef instanceof MessageActivityDef){
			actId=actdef.getID();
			actName=actdef.getName(ctx.getLocale());
			Map m =new HashMap();
			m.put("actId",actId);
			m.put("actName",actName);
			actsList.add(m);
			}
			}
			} catch (BOSException e) {
			e.printStackTrace();
			} 
			return JSON.toJSONString(actsList);
			}
	
	/**
	 * fpath is decoded only when non-empty, while mbosUrl is decoded twice with no null check. A
	 * missing mbosUrl therefore throws to the caller before the try.
	 */
	public String saveActAndBill(Map<String, String> paramMap)throws IOException {
		String bostype= paramMap.get("bostype");
		String actid= paramMap.get("actid");
		String mbosUrl= paramMap.get("mbosUrl");
		String procDefid= paramMap.get("procDefid");
		String fpath = paramMap.get("fpath");
		if(!StringUtils.isEmpty(fpath))	
		fpath=URLDecoder.decode(fpath);
		mbosUrl=URLDecoder.decode(URLDecoder.decode(mbosUrl));
		Map resutMap= new HashMap();
		// The pair (actid, procDefid) identifies a row: an existing row is updated, otherwise a
		// new one is inserted.
		String exitsql="select * from t_wfr_mbos_workflow where  actdefid = ?  and procdefid = ? ";
		Object[] params = new Object[]{ actid, procDefid }; 
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		IRowSet re;
		try {
			re=DbUtil.executeQuery(ctx,exitsql,params);
			//已存在则更新，否则新增
			String sql="insert into t_wfr_mbos_workflow(url,bostype,fpath,actdefid,procdefid) values(?,?,?,?,?)";
			if(re.next())
			sql="update t_wfr_mbos_workflow set url=?,bostype=?,fpath=? where actdefid=? and procdefid= ?";
              
			// One parameter order serves both statements: the insert columns url, bostype, fpath,
			// actdefid, procdefid, and the update's three SET values followed by its two WHERE
			// keys.
			params = new Object[]{ mbosUrl, bostype, fpath, actid, procDefid }; 
		    DbUtil.execute(ctx, sql, params);
		    resutMap.put("success", true);
		} catch (Exception e) {
			logger.error(" saveActAndBill error",e);
			resutMap.put("success", false);
		}
		return JSON.toJSONString(resutMap);
	}
	
    
}
