/*
 * Declares lookups returning license, service and app records as fastjson arrays, by enterprise
 * id, service id, developer enterprise id or ERP version.
 */
package com.dornemex.mbos.license;

import com.alibaba.fastjson.JSONArray;

public interface ILicenseInfo {
	public JSONArray getLicenseInfoByEid(String eid,String serviceId);
	
	public JSONArray getServiceInfo(String their);
	
	public JSONArray listServiceByEid(String eid);
	
	public JSONArray listAppByDevEid(String devEid);
	
	public JSONArray listAppByDevEidAndErpVersion(String devEid,String erpVersion);
}
