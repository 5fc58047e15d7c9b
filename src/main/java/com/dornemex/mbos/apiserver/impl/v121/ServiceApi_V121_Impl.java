/*
 * Serves the version 1.21 service calls on top of the 1.20 implementation; each call takes a map
 * of request parameters and returns a fastjson string. saveActAndBillBatch first deletes
 * T_WFR_MBOS_WORKFLOW rows whose URL ends with the query part of mbosUrl, using escapeLike so that
 * text is matched literally, then inserts one row per bindList element. getDingtalkJSApiAuth signs
 * a configuration from a fresh timestamp and nonce, a ticket fetched for appKey and the tenant's
 * agent id. Both methods log failures and still return their map.
 */
package com.dornemex.mbos.apiserver.impl.v121;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.mbos.api.ServiceApi_V121;
import com.dornemex.mbos.apiserver.impl.v120.ServiceApi_V120_Impl;
import com.dornemex.mbos.dingtalk.DdConfigSign;
import com.dornemex.mbos.dingtalk.DingtalkAPI;
import com.dornemex.mbos.dingtalk.DingtalkAPIFactory;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 实现类
 *
 */
public class ServiceApi_V121_Impl extends ServiceApi_V120_Impl implements ServiceApi_V121 {
	private Logger logger = Logger.getLogger(getClass());
	
	@Override
	public String getVersion() {
		return "1.21";
	}
	
	/**
	 * The result is {"success":...,"updateList":[...]}, where updateList holds the actid of each
	 * inserted row in input order. With an empty bindList, success reflects only the delete step;
	 * otherwise it is true once any insert succeeds, even if others failed.
	 */
	public String saveActAndBillBatch(Map<String, String> tempMap) throws Exception {
		String bostype = (String)tempMap.get("bostype");
		String mbosUrl = (String)tempMap.get("mbosUrl");
		String fpath = (String)tempMap.get("fpath");
		String bindList = (String)tempMap.get("bindList");
		fpath = StringUtils.isEmpty(fpath)?fpath:URLDecoder.decode(fpath,"utf-8").trim();
		mbosUrl = StringUtils.isEmpty(mbosUrl)?mbosUrl:URLDecoder.decode(mbosUrl,"utf-8").trim();
		Context ctx = SessionManager.currentSessionInfo().getContext();
		boolean successFlag = false;//保存流程处理是否成功，默认失败
		try{
			// The greedy pattern drops everything through the last '?', so form?id=5_a gives
			// id=5_a, escaped to id=5\_a, and the pattern %id=5\_a matches any URL ending with
			// those parameters.
			String param = "%"+escapeLike(mbosUrl.replaceAll(".*\\?", ""));//去掉最后一个问号及其之前的所有字符，按请求参数匹配
			String deletesql = "DELETE FROM T_WFR_MBOS_WORKFLOW WHERE URL LIKE ? ESCAPE '\\'";
			if(param.length()>1){//请求参数为空时不删除，避免匹配全部记录
				DbUtil.execute(ctx,deletesql,new Object[]{param});
			}
			successFlag = true;
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		ArrayList<String> updateList = new ArrayList<String>();//更新成功的流程定义ID列表
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		if(!StringUtils.isEmpty(bindList)){
			successFlag = false;//先默认失败，如果中间一条记录保存成功标记为true
			// bindList is URL-decoded here and read as a JSON array of objects whose actid and
			// procDefid fill the rows; every row shares the same URL, bostype and fpath.
			JSONArray procInstListArray = JSON.parseArray(URLDecoder.decode(bindList,"utf-8"));
			for(int i=0;i<procInstListArray.size();i++){
				JSONObject procInstObj = procInstListArray.getJSONObject(i);
				String actid = procInstObj.getString("actid");
				String procDefid = procInstObj.getString("procDefid");
				try{
					String sql = "INSERT INTO T_WFR_MBOS_WORKFLOW(URL,BOSTYPE,FPATH,ACTDEFID,PROCDEFID) VALUES(?,?,?,?,?)";
					DbUtil.execute(ctx, sql,new Object[]{mbosUrl,bostype,fpath,actid,procDefid});
					successFlag = true;
					updateList.add(actid);
				}catch(Exception e){
					logger.error("saveActAndBillBatch error",e);
				}
			}
		}
		resultMap.put("success", successFlag);
		resultMap.put("updateList", updateList);
		return JSON.toJSONString(resultMap);
	}
	
	/**
	 * Backslashes are doubled first so the ones added before % and _ are not doubled again: a_b%
	 * becomes a\_b\%, matching the ESCAPE clause of the delete.
	 */
	private static String escapeLike(String value) {
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
	
	public String getDingtalkJSApiAuth(Map<String, String> tempMap) throws Exception {
		HashMap<String,String> resultMap = new HashMap<String,String>();
		// The timestamp and nonce returned are the same values passed to DdConfigSign.sign;
		// timeStamp is stored before the try, so it is present even when signing fails.
		long timeStamp = System.currentTimeMillis();
		resultMap.put("timeStamp", String.valueOf(timeStamp));
		try{
			String randomStr = DdConfigSign.getRandomStr(8);//生成随机字符串
			resultMap.put("nonceStr", randomStr);
			String url = URLDecoder.decode((String)tempMap.get("url"),"utf-8").trim();
			// Everything from the first '#' is cut before signing, so page?a=1#top is signed as
			// page?a=1.
			url = url.contains("#")?url.substring(0,url.indexOf("#")):url;
			String appKey = (String)tempMap.get("appKey");
			String eid = SessionManager.currentSessionInfo().getEid();
			DingtalkAPI dingTalkAPI = DingtalkAPIFactory.getDingTalkAPI("");
			String jsapiTicket = dingTalkAPI.getJsapiTicket(appKey);
			String agentId = XTServiceConfig.getInstance().getDingtalkAppAgentId(eid);
			resultMap.put("agentId", agentId);//agentId取租户配置
			String sign = DdConfigSign.sign(jsapiTicket, randomStr, timeStamp, url);//生成签名
			resultMap.put("signature", sign);
		}catch(Exception e){
			logger.error("getDingtalkJSApiAuth error",e);
		}
		return JSON.toJSONString(resultMap);
	}
}
