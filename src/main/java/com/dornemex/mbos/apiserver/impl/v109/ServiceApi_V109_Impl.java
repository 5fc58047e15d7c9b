/*
 * Builds the JSON a client needs to pick the next workflow performers for a business object before
 * it is submitted. getNextPersons decodes the object from the request, asks the workflow enactment
 * service for the process and its settings, then gathers the next manual-approval activities. It
 * uses the process definition when no instance exists yet and the caller's assignments when one
 * does. Both paths feed getManpowerActDef, which flattens nested activities into manual ones. Each
 * activity's participants are resolved to persons, de-duplicated by employee and returned as
 * records under "nextpermsg", with "show" and "enable" flags.
 */
package com.dornemex.mbos.apiserver.impl.v109;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.workflow.ProcessDefInfo;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.biz.trans.AssignatePersonsInfo;
import com.dornemex.bos.workflow.define.ActivityDef;
import com.dornemex.bos.workflow.define.ManpowerActivityDef;
import com.dornemex.bos.workflow.define.ParticipantCollection;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.bos.workflow.monitor.WfProcessDiagram;
import com.dornemex.bos.workflow.participant.ParticipantUtils;
import com.dornemex.bos.workflow.participant.Person;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.api.ServiceApi_V109;
import com.dornemex.mbos.apiserver.impl.v108.ServiceApi_V108_Impl;
import com.dornemex.mbos.json.JSONExt;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Version 1.09 of the service API; it inherits the 1.08 operations and adds the next-performer
 * lookup.
 */
public class ServiceApi_V109_Impl extends ServiceApi_V108_Impl implements ServiceApi_V109 {
	@Override
	public String getVersion() {
		return "1.09";
	}
	
	private Logger logger = Logger.getLogger(ServiceApi_V109_Impl.class);
	// 获取流程下一步操作人
	private Map getPostActDef(Context ctx, String billId)
			throws BOSException, SQLException
	{
		// The caller's id restricts the query to activity instances assigned to the current user
		// for this bill.
		String userID = ctx.getCaller().toString();
		String sql = "select factinstid from t_wfr_assign where fbizobjid = ? and fpersonuserid = ?";
		IRowSet rs = DbUtil.executeQuery(ctx, sql, new Object[] { billId, userID });
		// The array is sized from the row count first, so the loop fills each slot exactly once as
		// it advances the row set.
		String actInsts[] = new String[rs.size()];
		for (int i = 0; rs.next(); ++i)
		{
			actInsts[i] = rs.getString("factinstid");
		}
		final WfProcessDiagram diag = new WfProcessDiagram(ctx);
		final HashMap[] allActs = diag.findNextManpownerActivities(actInsts,0);

		return getManpowerActDef(allActs);
	}
	/**
	 * Walks the activity tree breadth-first with a queue of arrays, keeping manual activities and
	 * expanding any other activity into its "subActivities". Results are keyed by activity ID, so
	 * a repeated ID keeps one entry, and LinkedHashMap keeps discovery order. Example: [auto A
	 * with subs [manual B, manual C]] gives {B.id: B, C.id: C}.
	 */
	private Map getManpowerActDef(HashMap[] allActs)
	{
		List list = new LinkedList();
		Map manActs = new LinkedHashMap();
		list.add(allActs);
		while (list.size() > 0)
		{
			HashMap act;
			HashMap[] activities = (HashMap[])list.remove(0);
			for (int i = 0; i < activities.length; ++i)
			{
				act = activities[i];
				ActivityDef actDef = (ActivityDef)act.get("actDef");
				if (actDef instanceof ManpowerActivityDef)
				{
					manActs.put(actDef.getID(), actDef);
				}
				else
				{
					// A non-manual activity with no children is dropped without adding anything.
					HashMap[] tmp = (HashMap[])act.get("subActivities");
					if ((tmp != null) && (tmp.length > 0))
					{
						list.add(tmp);
					}
				}
			}
		}
		return manActs;
	}
	/**
	 * Same flattening as the bill-based overload, but starts from the process definition, for a
	 * process that has no running instance.
	 */
	private Map getPostActDef(Context ctx, ProcessDef processDef)
			throws BOSException
	{
		final WfProcessDiagram diag = new WfProcessDiagram(ctx);
		final HashMap[] allActs = diag.findNextManpownerActivities(processDef);

		return getManpowerActDef(allActs);
	}
	public String  getNextPersons(Map<String,String> params) throws IOException {
		System.out.println("begingetNextPersons");
		// Stays false unless the start activity of a not-yet-started process turns it on; it later
		// decides whether activities that already have persons are listed.
		boolean isShowAllEmptyPostActivities =false;
		Map<String,Object>  result = new HashMap<String,Object>();
		// Both flags default to true and are only lowered below: "show" when no manual activities
		// are found, "enable" from the start activity.
		result.put("show", true);
		result.put("enable", true);
		String modelString=params.get("objectvalue");
		// The object arrives URL-encoded JSON; its "bosType" field selects the metadata entity
		// used to rebuild a typed object value.
		modelString=URLDecoder.decode(modelString,"utf-8");
		logger.error("modelString:::"+modelString);
		System.out.println("modelString："+modelString);
		JSONObject  jo=JSON.parseObject(modelString);
		String bostype=jo.getString("bosType");
		System.out.println("bostype"+bostype);
		BOSObjectType btype= BOSObjectType.create(bostype);
		SessionInfo sessionInfo=SessionManager.currentSessionInfo();
		Context ctx= sessionInfo.getContext();
		Kson.getGson();
		try {
			System.out.println("corebaseInfo String"+modelString);
			Class objectValueClass=getBizObjectValueClass(ctx, btype);
			IObjectValue corebaseInfo=(IObjectValue) JSONUtils.convertJsonToObject(ctx,modelString,objectValueClass);
			System.out.println("corebaseInfo："+corebaseInfo);
			
			Map manActs = new HashMap();
			final IEnactmentService svc = EnactmentServiceFactory.createEnactService(ctx);
			ProcessInstInfo procInsts[] = null;
			// An object without an id gives an empty id for the instance lookup.
			String boid=corebaseInfo.get("id")==null?"":corebaseInfo.get("id").toString();
			System.out.println("boid："+boid);
			procInsts = svc.getProcessInstanceByHoldedObjectId(boid);
			System.out.println("procInsts："+procInsts);
			HashMap[] allActs = null;
			AssignatePersonsInfo assignatePersons =svc.checkPostActivitiesPersonsResult(corebaseInfo,ctx.getCaller().toString(),null,null,null);
			System.out.println("assignatePersons"+assignatePersons);
			// With no result or no process definition id, no process applies, so an empty string
			// is returned instead of JSON.
			if ((assignatePersons == null) || (assignatePersons.getProcDefId() == null)) {
				logger.error("流程不支持参与人设置或未找到流程");
				return "";
			}
			System.out.println("procdefid"+assignatePersons.getProcDefId());
			
			// No instance means the bill is not submitted yet, so the next activities come from
			// the process definition reached through its hash value.
			if ((procInsts == null) || (procInsts.length <= 0)) {
				if (assignatePersons.isSetNextPersonBeforeSubmit())
				{
					final ProcessDefInfo processDefInfo = svc.getProcessDefInfo(assignatePersons.getProcDefId());

					final ProcessDef processDef = svc.getProcessDefByDefineHashValue(processDefInfo.getMd5HashValue());
					final WfProcessDiagram diag = new WfProcessDiagram(ctx);
					logger.error("查询下一步参与人");
					allActs = diag.findNextManpownerActivities(processDef);
					
					for (int i=0;i<allActs.length;i++){
						logger.error(allActs[i].toString());
					}
					
					manActs = getManpowerActDef(allActs);
					System.out.println("manActs"+manActs);
					logger.error(manActs);
					final ArrayList startActivityList = diag.getStartActivities();
					
					// Only a manual start activity carries the settings for showing activities and
					// letting the submitter choose performers.
					if ((startActivityList != null) && (startActivityList.get(0) != null) && (startActivityList.get(0) instanceof ManpowerActivityDef)) {
						ManpowerActivityDef start = (ManpowerActivityDef)startActivityList.get(0);

						isShowAllEmptyPostActivities = start.isShowAllEmptyManpowerActivites();
						boolean canSpecifyNextActivityPerformer = start.canSpecifyNextActivityPerformer();
						result.put("enable", canSpecifyNextActivityPerformer);
					}
				}
			} else if (assignatePersons.isSetNextPersonBeforeSubmit()) {
				// A running process uses the caller's current assignments instead; a SQL failure
				// is logged and leaves the activity map empty.
				try {
							manActs = getPostActDef(ctx, boid);
							System.out.println("manActs"+manActs);
				}
				catch (SQLException e)
				{
					logger.error(e.getMessage(), e);
				}
			}
			// An empty map still produces a response, with "show" false and an empty "nextpermsg"
			// list.
			if ((manActs == null) || (manActs.size() == 0)) {
				result.put("show", false);
			}
			Iterator iter = manActs.entrySet().iterator();
			List nextPers = new ArrayList();
			
			while (iter.hasNext()) {
				// Each activity has its own try block, so one that fails is logged and skipped
				// while the rest are still reported.
				try{
						Map.Entry entry = (Map.Entry)iter.next();
						ParticipantCollection coll = ((ManpowerActivityDef)entry.getValue()).getParticipants();
						List participants = new ArrayList();
		
						int size = coll.size();
						for (int i = 0; i < size; ++i) {
							participants.add(coll.get(i).getID());
							logger.error("participants::"+coll.get(i).getID());
						}
		
						HashMap record = new HashMap();
						logger.error("processDefhash::"+((ProcessDef)((ManpowerActivityDef)entry.getValue()).getContainer()).getHashValue());
						logger.error("actdef::"+entry.getKey().toString());
						
						//兼容低版本代码,查找方法是否存在
						List person=null;
						try{
							// The five-argument lookup also passes the business object. If the
							// method is missing, or any exception is raised by it, the
							// four-argument form without the object is called.
							IEnactmentService.class
			                .getMethod("getPersonsByDefParticipants", String.class, String.class, List.class, String.class, IObjectValue.class);
							person=svc.getPersonsByDefParticipants(((ProcessDef)((ManpowerActivityDef)entry.getValue()).getContainer()).getHashValue(), entry.getKey().toString(), participants, ctx.getCaller().toString(), corebaseInfo);
							
						}catch(Exception e){
							person=svc.getPersonsByDefParticipants(((ProcessDef)((ManpowerActivityDef)entry.getValue()).getContainer()).getHashValue(), entry.getKey().toString(), participants, ctx.getCaller().toString());
							
						}
						String key = ParticipantUtils.createDesignatePerformerKey((ManpowerActivityDef)entry.getValue());
						
						List persons = new ArrayList();
						if ((person != null) && (person.size() > 0))
						{
							// Persons are de-duplicated by employee id, keeping the first Person
							// seen for each.
							Map empid = new HashMap();
							for (int i = 0; i < person.size(); ++i) {
								Person personinfo = (Person)person.get(i);
								String employeeId = personinfo.getEmployeeId();
		
								if (!empid.containsKey(employeeId)) {
									empid.put(employeeId, employeeId);
									persons.add(personinfo);
								}
							}
						}
		
						
		
						// When the start activity asks to show only empty activities, one that
						// resolved at least one person is left out; otherwise every activity gets
						// a record.
						if ((isShowAllEmptyPostActivities) && (person != null) && (person.size() > 0));
						else
						{
							record.put("key", key);
							record.put("name", ((ManpowerActivityDef)entry.getValue()).getName(ctx.getLocale()));
							record.put("person", persons);
		
							nextPers.add(record);
						}
					}catch(Exception et){
						logger.error(et.getMessage(),et);
					}
				}
				logger.error("nextpermsg:"+nextPers);
				result.put("nextpermsg", nextPers);
				
				// The result map is serialized with the JSONExt Gson; any exception in the whole
				// lookup instead returns an empty string.
				return JSONUtils.convertObjectToJson(ctx, result, JSONExt.getGson());
			}
		catch ( Exception e) {
			logger.error(e.getMessage(),e);
			System.out.println("e.getMessage()"+e.getMessage());
			System.out.println("e.getStackTrace()"+e.getStackTrace().toString());
			return "";
		}
	}
    /**
     * Reads the object-value class name from the entity metadata for the BOS type and loads it. A
     * class that cannot be loaded is rethrown as a BOSException naming it.
     */
    private Class getBizObjectValueClass(Context ctx, BOSObjectType bosType) throws BOSException {
        EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(bosType);
        String clzObjectValueName = entityObjectInfo.getObjectValueClass();
        Class clzObjectValue = null;
        try {
            clzObjectValue = Class.forName(clzObjectValueName);
        } catch (ClassNotFoundException e) {
            throw new BOSException("can't find " + clzObjectValueName, e);
        }
        return clzObjectValue;
    }
}
