/*
 * Declares the WeLink operations: report a version tag, get an access token for a client ID, turn
 * a login code into a user ID, and fetch that user's details.
 */
package com.dornemex.mbos.welink;

import java.util.HashMap;

public interface WeLinkAPI {

	/**
	 * 版本信息
	 */
	public String getVersion();


	/**
	 * 获取accessToken
	 * 
	 */
	public String getAccessToken(String welinkClientId);

	/**
	 * 获取weLink的用户信息
	 * 
	 */
	public String getUserid(String welinkCode, String accessToken);

	/**
	 * 获取weLink的用户详细信息
	 * 
	 */
	public HashMap<String, Object> getUseridInfo(String userid, String accessToken);


}
