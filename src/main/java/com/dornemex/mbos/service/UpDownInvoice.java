/*
 * Builds the upstream and downstream bill lists for one bill and finds workflow process instances
 * for such bills. getUpDownInvoice calls getSpecificInfo, which reads the bill's relation rows,
 * groups the linked ids by the BOS type held in each id, and asks getNavData for each bill's id,
 * number, entity name and direction. getUpDownInvoice then queries the relation table again to
 * sort those entries into "up" and "down" lists. getProcessId takes a map of the same shape and
 * pairs each billId with its newest workflow instance, falling back to the assignment detail
 * table. Database and BOS failures are logged or printed and give empty or partial results instead
 * of exceptions.
 */
package com.dornemex.mbos.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.IMetaDataLoader;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.configure.ConfigMDUtil;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.metadata.entity.SelectorItemInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.framework.CoreBaseCollection;
import com.dornemex.eas.framework.ICoreBase;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class UpDownInvoice {

	private Logger logger = Logger.getLogger(UpDownInvoice.class);


	
	//调用工作流接口，根据单据ID获取流程实例ID，结果形如 单据ID_流程实例ID
    public Map<String, List<String>> getProcessId(Context ctx, Map<String ,List<JSONObject>>  map){
    	
    	// Either key may be missing. A null list is skipped and its key is left out of the result,
    	// so callers must allow for an absent "up" or "down" entry.
    	List<JSONObject> upBillIdList = map.get("up");
    	List<JSONObject> downBillIdList = map.get("down");
    	Map<String ,List<String>> result = new HashMap<String ,List<String>>();
    	
    	List<String> upProcessIdList = new ArrayList<String>();
    	
    	List<String> downProcessIdList = new ArrayList<String>();
    	
    	
    	if(upBillIdList != null){
    		for(JSONObject v : upBillIdList){
        		
    			String tempBillId = v.getString("billId");
        		
        		// When the workflow service gives no instance, the assignment detail table is
        		// tried. Each entry joins id and instance with an underscore, e.g. bill "B1" and
        		// instance "P9" give "B1_P9". If both lookups give an empty string, the entry is
        		// "B1_".
        		String processId = getProcessId(ctx, tempBillId);
        		
        		if(null == processId || processId.length() == 0){
        			processId = getDealProcessId(ctx, tempBillId);
        		}
        		
        		upProcessIdList.add(tempBillId + "_" + processId);
        	}

    		result.put("up", upProcessIdList);
    	}
    	
    	
    	if(downBillIdList != null){
    		for(JSONObject v : downBillIdList){
        		
    			String tempBillId = v.getString("billId");
    			
        		String processId = getProcessId(ctx, tempBillId);
        		
        		if(null == processId || processId.length() == 0){
        			processId = getDealProcessId(ctx, tempBillId);
        		}
        		
        		downProcessIdList.add(tempBillId + "_" + processId);
        	}
    		
    		result.put("down", downProcessIdList);
    		// Returning here or at the end gives the same map.
    		return result;
    	}
    	
    	
    	return result;
    	
    }
    
    //根据单据ID获取最新的流程实例ID
    public String getProcessId(Context ctx, String billId){
    	
    	
    	// Stays null if the workflow service throws, which leads to the empty-string return below.
    	ProcessInstInfo[] instInfos = null;
		try {
			IEnactmentService svc=EnactmentServiceFactory.createEnactService(ctx);
	    	instInfos = svc.getProcessInstanceByHoldedObjectId(billId);
		} catch (BOSException e) {
			e.printStackTrace();
		}
    	
		
		int point = -1;
		long ptime = -1;
		// With several instances the largest created time wins. The comparison is strict, so on a
		// tie the earlier index is kept, e.g. times 100, 300, 300 pick index 1.
		if(null != instInfos && instInfos.length > 1 ){
	    	for (int i = 0; i < instInfos.length; i++) {
	    		
	    		Timestamp creamTime = instInfos[i].getCreatedTime();
	    		
	    		long time = creamTime.getTime();
	    		
	    		if(time > ptime){//获取最新的流程实例
	    			ptime = time;
	    			point = i ;
	    		}
	    	}
	    	
	    	return instInfos[point].getProcInstId();
    	}else if (null != instInfos && instInfos.length > 0){
    		return instInfos[0].getProcInstId();
    	}
    	
		// Signals that no instance was found; the map overload checks for it before falling back.
		return "";
    	
    }
    
    
    //从已办表中获取流程实例ID
    public String getDealProcessId(Context ctx, String billId){
    	
    	String procInstId = "";
    	
    	try {
			// Only the first row is read because the loop breaks at once. With several assignment
			// rows, the result is whichever row the database returns first.
			IRowSet uprs = DbUtil.executeQuery(ctx, "select FPROCINSTID FROM T_WFR_ASSIGNDETAIL  WHERE  FBIZOBJID = ? " , new Object[] {billId});
			
			while(uprs.next()){
				procInstId = uprs.getString(1);
				break;
			}
			
		} catch (BOSException e) {
			// A failed query is logged and the starting empty string is returned.
			logger.info("已办表获取ProcInstId失败", e);
		} catch (SQLException ex) {
			logger.info("已办表获取ProcInstId失败", ex);
		}
    	
    	return procInstId;
    }
    
    
    
    
    
    
    /**
     * 获取单据类型
     * @param billId
     * @return
     */
    private BOSObjectType getBillBOSType(String billId){
    	// The type is taken from the id value itself, not from a database lookup.
    	BOSUuid bosuuid = BOSUuid.read(billId);
    	BOSObjectType type = bosuuid.getType();
    	return type;
    }
    
    /**
     * 根据单据ID获取上下游单据的id或code
     * @param ctx
     * @param billId
     * @return
     */
    private Map<String, JSONObject> getSpecificInfo(Context ctx, String billId){
    	
    	Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		
		try {
			// The first half gives rows where the bill is the target, which hold its sources. The
			// second half gives rows where it is the source, which hold its targets. UNION also
			// drops repeated pairs.
			IRowSet rs = DbUtil.executeQuery(ctx, "select FSRCOBJECTID ,FDESTOBJECTID from T_BOT_RELATION where FDESTOBJECTID = ?" +
					" UNION " +
					"select FSRCOBJECTID ,FDESTOBJECTID from T_BOT_RELATION where FSRCOBJECTID = ? ", new Object[]{billId, billId});
			
			
			Map<BOSObjectType, Set<String>> srcIds = new HashMap<BOSObjectType, Set<String>>();
			Map<BOSObjectType, Set<String>> destIds = new HashMap<BOSObjectType, Set<String>>();
			
			Set<String> bills = null;
			
			while(rs.next()){
				
				// Column 1 is the source side. The bill's own id is skipped, so only the other end
				// of each pair is kept. E.g. for bill B, rows (A,B) and (B,C) put A in srcIds and
				// C in destIds.
				String tempId = rs.getString(1);
				
				if(tempId != null && !tempId.equals(billId)){
					BOSObjectType temBosType = getBillBOSType(tempId);
					
					// Ids are grouped per BOS type, and the sets drop any id seen twice.
					if(srcIds.get(temBosType) == null){
						bills = new HashSet<String>();
						bills.add(tempId);
						srcIds.put(temBosType, bills);
					}else{
						
						srcIds.get(temBosType).add(tempId);
					}
					
				}
				
				tempId = rs.getString(2);
				if(tempId != null && !tempId.equals(billId)){
					BOSObjectType temBosType = getBillBOSType(tempId);
					
					if(destIds.get(temBosType) == null){
						bills = new HashSet<String>();
						bills.add(tempId);
						
						destIds.put(temBosType, bills);
						
					}else{
						
						destIds.get(temBosType).add(tempId);
					}
				}
				
			}
			
			logger.info("srcIds map:" + srcIds);
			logger.info("destIds map:" + destIds);
			
			JSONObject info = null;
			if(srcIds.size() > 0){
				Iterator<BOSObjectType> itera = srcIds.keySet().iterator();
				while(itera.hasNext()){
					BOSObjectType key = itera.next();
					Set<String> idSet = srcIds.get(key);
					for(String id : idSet){
						// Sources get navType "1" and targets "0". The map is keyed by the id that
						// getNavData read back, so a target handled later overwrites a source
						// entry with the same id. A bill with no matching row is stored under a
						// null key.
						info = getNavData(ctx, key, id, "1");
						map.put(info.getString("billId"), info);
					}
				}
			}
			
			
			if(destIds.size() > 0){
				Iterator<BOSObjectType> itera = destIds.keySet().iterator();
				while(itera.hasNext()){
					BOSObjectType key = itera.next();
					Set<String> idSet = destIds.get(key);
					for(String id : idSet){
						info = getNavData(ctx, key, id, "0");
						map.put(info.getString("billId"), info);
					}
				}
			}
			
			
			
		} catch (BOSException e) {
			// An exception from any getNavData call ends both loops, and the map collected so far
			// is returned.
			logger.error("getSpecificInfo获取上下游单据失败", e);
		} catch (SQLException ex) {
			logger.error("getSpecificInfo获取上下游单据失败", ex);
		}
		
		return map;
    }
    
    
	
    /**
     * 根据单据ID获取上下游单据数据
     * @param ctx
     * @param billId
     * @return
     */
    public Map<String ,List<JSONObject>>  getUpDownInvoice(Context ctx ,String billId  ){
		
    	Map<String ,List<JSONObject>>  result = new HashMap<String ,List<JSONObject>>();
    	
    	// The map holds display data for every linked bill. The two queries below only decide
    	// which list each bill goes into.
    	Map<String, JSONObject> map = getSpecificInfo(ctx, billId);
    	
    	logger.error("getUpDownInvoice上下游单据的具体信息：" + JSON.toJSONString(map));
    	
    	List<JSONObject> upList = new ArrayList<JSONObject>();
    	List<JSONObject> downList = new ArrayList<JSONObject>();
    	Set<String> upFilter = new HashSet<String>();
    	Set<String> downFilter = new HashSet<String>();
    	
			
			try {
				// Relation ids are matched against the map keys, which are the ids read back by
				// getNavData. Ids with no entry are skipped.
				IRowSet uprs = DbUtil.executeQuery(ctx, "select FSRCOBJECTID from T_BOT_RELATION where FDESTOBJECTID = ? " , new Object[] {billId});
				while(uprs.next()){
					String upId = uprs.getString(1);
					
					logger.error("getUpDownInvoice上游单据id："+upId);
					
					
					
					if(map.containsKey(upId)){
						JSONObject jsonup = map.get(upId);
						// Bills already added are skipped by their billId, so each linked bill
						// appears at most once per list.
						if(jsonup.size() == 1 && !jsonup.containsKey("billId")){
							
						}else if(upFilter.contains(jsonup.getString("billId"))){
							
						}else{
							 upList.add(jsonup);
							 upFilter.add(jsonup.getString("billId"));
						}
						
					}
					
				}
				
				logger.error("getUpDownInvoice上游单据：" + JSON.toJSONString(upList));
				
				// Same selection for targets, this time found through FSRCOBJECTID.
				IRowSet downrs = DbUtil.executeQuery(ctx, " select  FDESTOBJECTID from T_BOT_RELATION where FSRCOBJECTID = ? " , new Object[] {billId});
				
				while(downrs.next()){
					String downId = downrs.getString(1);
					
					logger.error("getUpDownInvoice下游单据id："+downId);
					
					
					if(map.containsKey(downId)){
						JSONObject jsondown = map.get(downId);
						if(jsondown.size() == 1 && !jsondown.containsKey("billId")){
							
						}else if(downFilter.contains(jsondown.getString("billId"))){
							
						}else{
							 downList.add(jsondown);
							 downFilter.add(jsondown.getString("billId"));
						}
						
					}
				}
				
				logger.error("getUpDownInvoice下游单据：" + JSON.toJSONString(downList));
				
				result.put("up", upList);
				result.put("down", downList);
				
				// Both keys are set only on success. After a caught failure the returned map is
				// empty.
				return result;
				
			} catch (BOSException e) {
				logger.info("获取上下游单据失败", e);
			} catch (SQLException ex) {
				logger.info("获取上下游单据失败", ex);
			}
			

	    	
    	return result;
    }
   
    
    /*
     * @Description 根据单据类型获取单据数据
     */
    private JSONObject getNavData(Context ctx, BOSObjectType key, String tempId, String navType) throws BOSException{
    	
    	
    	EntityViewInfo viewInfo = new EntityViewInfo();
		FilterInfo filterBill = new FilterInfo();
		// Rows are matched by the one id, and only id and number are loaded, which are the only
		// fields read below.
		filterBill.getFilterItems().add(new FilterItemInfo("id", tempId, CompareType.INCLUDE));
		
		SelectorItemCollection selectors = new SelectorItemCollection();
		selectors.add(new SelectorItemInfo("id"));
		selectors.add(new SelectorItemInfo("number"));
		
		logger.error("BOSObjectType："+key+",billid:"+tempId);
		// The business object is created for the type decoded from the id, so this one method
		// serves every bill type.
		ICoreBase base = (ICoreBase) BOSObjectFactory.createBOSObject(ctx,
				key);
		viewInfo.setFilter(filterBill);
		viewInfo.setSelector(selectors);

		CoreBaseCollection cols = base.getCollection(viewInfo);
		
		JSONObject info = new JSONObject();
		// billName, bosType and navType are always set. billCodeName and billId are set only when
		// the query returns a row.
		info.put("billName", getEntityNameByBOSType(ctx, key));
		info.put("bosType", key.toString());
		info.put("navType", navType);

		
		logger.error("cols size："+cols.size());
		
		for (int i = 0; i < cols.size(); i++) {
			
			// Joining with "" turns a null field into the text "null". Each row overwrites the
			// values before it, so the last row processed decides the result.
			info.put("billCodeName", cols.get(i).get("number") + "");
			
			String tempBillid = cols.get(i).get("id") + "";
			
			info.put("billId", tempBillid);
			
			if(tempBillid != null && "null".equals(tempBillid) && tempBillid.length() >0 ){
				break;
			}
		}

		return info;
		
    }
    
    
    
    /**
     * 根据bostype获取实体对应的名字
     * @param ctx
     * @param bosType
     * @return
     */
    public static String getEntityNameByBOSType(Context ctx, BOSObjectType bosType)
    {
      // Binds ctx to the current thread first, since the loader call below takes no context
      // argument.
      ConfigMDUtil.setContextToThread(ctx);
      IMetaDataLoader mdLoader = MetaDataLoaderFactory.getRemoteMetaDataLoader();
      EntityObjectInfo entityInfo = mdLoader.getEntity(bosType);
      // The alias is the preferred display name. The internal name is used only when no alias is
      // set.
      return entityInfo.getAlias() == null ? entityInfo.getName() : entityInfo.getAlias();
    }
}
