/*
 * Serves the version 1.22 service calls on top of 1.21: hasFunctionPermission checks several
 * function permissions for the session's user in its control unit organization and returns a JSON
 * object mapping each name to a boolean, and getEASOrBOSVersion passes the requested type to the
 * inherited getEASVersion.
 */
package com.dornemex.mbos.apiserver.impl.v122;

import com.alibaba.fastjson.JSON;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.eas.base.permission.IPermission;
import com.dornemex.eas.base.permission.PermissionFactory;
import com.dornemex.eas.basedata.org.OrgType;
import com.dornemex.eas.basedata.org.OrgUnitInfo;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.mbos.api.ServiceApi_V122;
import com.dornemex.mbos.apiserver.impl.v121.ServiceApi_V121_Impl;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 实现类
 *
 */
public class ServiceApi_V122_Impl extends ServiceApi_V121_Impl implements ServiceApi_V122 {
	private Logger logger = Logger.getLogger(getClass());
	
	@Override
	public String getVersion() {
		return "1.22";
	}
	
	/**
	 * permissionName is a comma-separated list split without trimming, so "a, b" checks "a" and "
	 * b"; a repeated name yields one key, and an empty list returns {}. When the context lacks a
	 * control unit or UserInfo, that key is passed as null.
	 */
	public String hasFunctionPermission(Map<String, String> tempMap) throws Exception
	{
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String permissionName = StringUtils.decode((String)tempMap.get("permissionName"));
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		if(!StringUtils.isEmpty(permissionName)){
			String[] permissionNameList = permissionName.split(",");
			IObjectPK orgPK = null;
			OrgUnitInfo org = null;
			if(org == null) {
			 org = (OrgUnitInfo)ctx.get(OrgType.ControlUnit);
			}
			if(org != null) {
			 orgPK = new ObjectUuidPK(org.getId());
			}
			IObjectPK userPK = null;
			CoreBaseInfo user = (CoreBaseInfo)ctx.get("UserInfo");
			if(user != null) {
			 userPK = new ObjectUuidPK(user.getId());
			}
			// One remote permission instance serves every name in the list.
			IPermission iPermission = PermissionFactory.getRemoteInstance();
			for(int i=0;i<permissionNameList.length;i++){
				boolean hasPermission = iPermission.hasFunctionPermission(userPK, orgPK, permissionNameList[i]);
				resultMap.put(permissionNameList[i], hasPermission);
			}
		}
		return JSON.toJSONString(resultMap);
	}
	
	public String getEASOrBOSVersion(Map<String, String> tempMap) throws Exception
	{
		
		String type = (String)tempMap.get("type");
		return getEASVersion(getContext(), type);
	}
	
	
}
