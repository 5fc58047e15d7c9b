package com.dornemex.mbos.dingtalk;

import com.dornemex.bos.Context;
import com.dornemex.lightapp.pa.api.IMessageAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DingTalk operations for login, user lookup, avatars and messages. DingtalkAPIFactory picks the
 * implementation from the Dingtalk ApiType setting, and getVersion names the one in use.
 */
public interface DingtalkAPI {
    /**
     * 获取版本
     * @return
     */
    String getVersion();
	
    /**
     * 获取dingtalk的access_token
     * @param appKey
     * @return
     */
	public String getAccessToken(String appKey);
	
	/**
	 * 获取jsapi_ticket
	 * @param appKey
	 * @return
	 */
	public String getJsapiTicket(String appKey);
	
	/**
     * 根据code获取dingtalk的userid
     * @param authCode
     * @param accessToken
     * @return
     */
	public String getUserid(String authCode, String accessToken);
	
	/**
	 * 根据用户dingtalk的userid获取用户信息
	 * @param userid
	 * @param accessToken
	 * @return
	 */
	public HashMap<String, Object> getUseridInfo(String userid, String accessToken);
	
	/**
	 * 根据userids获取头像
	 * @param userids
	 * @return
	 */
	public HashMap<String, String> getUseridPicture(String eid, Set<String> userids);
	
	/**
	 * 根据用户人员主键idsMap获取头像
	 * @param idsMap k是人员主键fid v是dingtalk的userid
	 * @return 返回k是人员主键fid v是头像地址
	 */
	public HashMap<String, String> getUseridPicture(String eid, Map<String, String> idsMap);
	
	public HashMap<String, Object> pushTodoMessage(Context ctx, List<IMessageAdapter> msgAdapList);
	
    public HashMap<String, Object> updateTodoMessage(Context ctx, String userId, String recordId);
	
	public HashMap<String, Object> pushNoticeMessage(Context ctx, List<IMessageAdapter> msgAdapList); 
}
