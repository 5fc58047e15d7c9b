package com.dornemex.mbos.kcclight;

import java.util.HashMap;

/**
 * 精斗云登陆API获取接口
 *
 */
public interface KccLightAPI {

    /**
     * 获取API版本
     * @return 版本名称
     */
    public String getVersion();

    /**
     * 获取访问精斗云的Access Token
     * @param eid
     * @param accountId
     * @param entryRole
     * @return
     */
    public String getAccessToken(String eid,String accountId, String entryRole);

    /**
     * 根据用户认证等获取的code获取精斗云的userid
     * @param code
     * @param accessToken
     * @return userid
     */
    public String getUserid(String code, String accessToken);
    
    /**
     * 根据用户认证等获取的code获取精斗云的用户信息
     * @param code
     * @param accessToken
     * @return 用户信息
     */
    public HashMap<String,Object> getUseridInfo(String code, String accessToken);
}
