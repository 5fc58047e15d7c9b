/*
 * Creates a flow-center template on the YZJ service for one bostype and records it in
 * T_WFR_YZJFLOWCENTERMOULD. createYZJFlowCenterMould runs its checks in order: the context must be
 * set, the bostype must not already have a stored row, the caller must map to an openid, and a
 * team access token must be obtained. The first failed check returns a message. init2YZJAndSave
 * then builds the request with four fixed fields and posts it. Only when the service reports
 * success does saveMould insert the local row. The returned map has success false and a msg unless
 * init2YZJAndSave returns null or an empty string.
 */
package com.dornemex.mbos.util;

import com.alibaba.fastjson.JSON;
import com.dornemex.mbos.utils.HttpsUtils;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.lightapp.pa.api.YZJInvokeUtil;
import com.dornemex.lightapp.xt.YZJUrlContants;
import com.dornemex.mbos.xt.XTServiceConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class YzjFlowCenterUtils {
	
	private static Logger logger = Logger.getLogger(YzjFlowCenterUtils.class);
	/**流程中心模板默认分组名称**/
	private static String MOULDSORTNAME = "EAS流程助手";
	
	/** 生成并保存云之家流程中心模板
	 * @param ctx
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	public static HashMap<String,Object> createYZJFlowCenterMould(Context ctx,Map paramMap) throws Exception{
		
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		// Starts as failure, so every early return below only needs to add a msg.
		resultMap.put("success", Boolean.valueOf(false));
		if(ctx == null ){
			resultMap.put("msg", "未知上下文");
			return resultMap;
		}
		String bostype = (String)paramMap.get("bostype");
		
		//校验是否已生成对应流程中心模板
		boolean initializedMould = checkInitializedMould(ctx,bostype);
		if(initializedMould){
			resultMap.put("msg", "该单据已经有对应的流程中心模板");
			return resultMap;
		}
		//获取openid
		String openid = getUserOpenid(ctx);
		if(StringUtils.isEmpty(openid)){
			resultMap.put("msg", "EAS用户未绑定云之家账号");
			return resultMap;
		}
		XTServiceConfig instance = XTServiceConfig.getInstance();
		// The token is requested for realEid from the XT info properties, while appId and the sort
		// name come from the public-account settings of the eid mapped from the context's AIS.
		String realEid = (String) instance.getXTInfoProperties().get("realEid");
		String eid = instance.getEidByDbCode(ctx.getAIS());
		String appId = instance.getPubAcctProperty(eid, "WFMessage", "appId", "");
		String mouldName = instance.getPubAcctProperty(eid, "WFMessage", "mouldSortName", "");
		String teamAccessToken = "";
		try {
			// Any Throwable, including errors, is logged and leaves the token empty, which
			// produces the message below.
			teamAccessToken = YZJInvokeUtil.getInstance().getTeamAccessToken(realEid, appId,"");
		} catch (Throwable e) {
			logger.error("YzjFlowCenterUtils getUserOpenid error:", e);
		}
		if(StringUtils.isEmpty(teamAccessToken)){
			resultMap.put("msg", "获取accessToken出错");
			return resultMap;
		}
		//调用云之家接口生成流程中心模板
		String initResult = init2YZJAndSave(ctx,paramMap,bostype,openid,appId,mouldName,teamAccessToken);
		// A null or empty result means the service accepted the template and the row was saved.
		if(!StringUtils.isEmpty(initResult)){
			resultMap.put("msg", initResult);
		}else{
			resultMap.put("success", Boolean.valueOf(true));		
		}
		
		return resultMap;
	}

	
	
	/** 调用云之家接口生成流程中心模板，并保存至本地数据库
	 * @param ctx
	 * @param paramMap
	 * @param bostype
	 * @param openid
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	private static String init2YZJAndSave(Context ctx,Map paramMap,String bostype,String openid, String appId,String mouldName,String teamAccessToken) throws IOException, Exception{
		
		// Stays null on success, which the caller reads as no error.
		String errorStr = null;
		
		String typeName = (String)paramMap.get("typeName");
		String description = (String)paramMap.get("note");
		String appAdress = (String)paramMap.get("appAdress");
		appAdress = StringUtils.decode(appAdress);
		appAdress = appAdress.replace("http://mbos", "https://mbos");
		appAdress = appAdress+"&operateState=ADDNEW"+"&appid="+appId;
		String mbosAppPath = (String)paramMap.get("mbosAppPath");
		String mbosAppName = (String)paramMap.get("mbosAppName");
		
		// For example, path "p" and bostype "BT" give "p-BT".
		String typeId = mbosAppPath+"-"+bostype;
		// Falls back to the class default when no sort name is configured.
		mouldName = StringUtils.isEmpty(mouldName)?MOULDSORTNAME:mouldName;
		
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("appId", appId);
		param.put("appName", mouldName);
		param.put("typeId", typeId);
		param.put("typeName", StringUtils.decode(typeName));
		param.put("creator", openid);
		param.put("mobileUrl", appAdress);
		param.put("description", StringUtils.decode(description));

		// Four fields with fixed titles are sent in this order for every template.
		HashMap<String,String> field1 = new HashMap<String,String>();
		field1.put("title", "副标题");
		HashMap<String,String> field2 = new HashMap<String,String>();
		field2.put("title", "消息内容");
		HashMap<String,String> field3 = new HashMap<String,String>();
		field3.put("title", "传阅意见");
		HashMap<String,String> field4 = new HashMap<String,String>();
		field4.put("title", "反馈意见");
		ArrayList<HashMap<String,String>> fieldList = new ArrayList<HashMap<String,String>>();
		fieldList.add(field1);
		fieldList.add(field2);
		fieldList.add(field3);
		fieldList.add(field4);
		
		param.put("field", fieldList);

		String url = YZJUrlContants.FLOWCENTER_INIT_URL+"?accessToken="+teamAccessToken;
		String initResult = HttpsUtils.doPost(url,null,param);
		
		// An empty response gives a fixed error. If success is missing or false, the text under
		// error is returned, and if that key is also absent the result is null, which the caller
		// treats as success.
		if(!StringUtils.isEmpty(initResult)){
			JSONObject initObject = JSON.parseObject(initResult);
			Boolean initSuccess = initObject.getBoolean("success");
			// The insert's failure is logged and rethrown, so the caller does not report success.
			// Afterwards the duplicate check will not find this bostype.
			if(Boolean.TRUE.equals(initSuccess)){
				//保存本地供后台解析消息用
				saveMould(ctx,bostype,mbosAppName,mbosAppPath,param);
			}else{
				errorStr = initObject.getString("error");
			}
		}else{
			errorStr = "请求云之家异常，流程中心模板失败";
		}
		
		return errorStr;
	}
	
	/** 保存流程中心模板至本地数据库
	 * @param ctx
	 * @param bostype
	 * @param mbosAppName
	 * @param mbosAppPath
	 * @param paramMap
	 */
	private static void saveMould(Context ctx,String bostype,String mbosAppName,String mbosAppPath,Map paramMap){
		
		try {
			// Values are read back from the request map, so the row stores the decoded type name
			// and description and the final mobile URL exactly as sent.
			String typeId = (String)paramMap.get("typeId");
			String appName = (String)paramMap.get("appName");
			String typeName = (String)paramMap.get("typeName");
			String description = (String)paramMap.get("description");
			String appAdress = (String)paramMap.get("mobileUrl");
			String openid = (String)paramMap.get("creator");
			String creatorName = ctx.getUserName();
			String creatorId = ctx.getCaller().toString();
			
			// Eleven placeholders match the eleven values below. FCREATETIME comes from the
			// database's getdate() rather than a bound value.
			String insertsql = "INSERT INTO T_WFR_YZJFLOWCENTERMOULD(FTYPEID,FBOSTYPE,FAPPNAME,FTYPENAME,"
					+ " FDESCRIPTION,FMBOSNAME,FMBOSPATH,FAPPADRESS,FCREATORNAME,FCREATORID,FCREATOROPENID,FCREATETIME)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,getdate())";
			
			DbUtil.execute(ctx, insertsql, 
					new Object[] {typeId,bostype,appName,typeName,description,mbosAppName,mbosAppPath,appAdress,
							creatorName,creatorId,openid});
			
		} catch (Exception e) {
			logger.error("YzjFlowCenterUtils saveMould error:", e);
			// Wrapped and rethrown, so the error leaves createYZJFlowCenterMould instead of
			// becoming a msg.
			throw new RuntimeException(e);
		}
		
	}

	/**获取当前EAS用户的云之家openid
	 * @param ctx
	 * @return
	 */
	private static String getUserOpenid(Context ctx){
		
		String openid = "";
		// A mapping row matches either by the user's person id or by the user id itself. Only the
		// first row returned is used, and with no ORDER BY the database decides which one that is.
		String userid = ctx.getCaller().toString();
		String quarySql = "SELECT A.FXTID FROM T_PM_EASXTUSERMAP A,T_PM_USER B WHERE"
				+ " (A.FPERSONID = B.FPERSONID OR A.FUSERID = B.FID ) AND B.FID = ? ";
		
		try {
			IRowSet rowSet = DbUtil.executeQuery(ctx, quarySql, new Object[]{userid});
			while(rowSet.next()){
				openid = rowSet.getString(1);
				break;
			}
		} catch (Exception e) {
			logger.error("YzjFlowCenterUtils getUserOpenid error:", e);
		} 
		
		return openid;
		
	}
	
	/**检查该单据类型是否已生成对应流程中心模板
	 * @param ctx
	 * @param bostype
	 * @return
	 */
	private static boolean checkInitializedMould(Context ctx,String bostype){
		
		boolean flag = false;
		String quarySql = "SELECT 1 FROM T_WFR_YZJFLOWCENTERMOULD WHERE FBOSTYPE = ?";
		
		try {
			IRowSet rowSet = DbUtil.executeQuery(ctx, quarySql, new Object[]{bostype});
			// Any matching row means a template exists. A query failure is logged and returns
			// false.
			while(rowSet.next()){
				flag = true;
				break;
			}
		} catch (Exception e) {
			logger.error("YzjFlowCenterUtils checkInitializedMould error:", e);
		}
		
		return flag;
		
	}
}
