package com.dornemex.mbos.license;

import com.alibaba.fastjson.JSONArray;

/**
 * Licence and service lookups of the build inside the ERP host. They come from the licence file
 * (Config.getLicenseFile()), which this project does not have: every lookup finds no licence and
 * answers empty.
 */
public class PriLicenseInfo implements ILicenseInfo {
	private static final PriLicenseInfo instance = new PriLicenseInfo();

	public static PriLicenseInfo getInstance() {
		return instance;
	}

	public JSONArray getLicenseInfoByEid(String eid, String serviceId) {
		return new JSONArray();
	}

	public JSONArray getServiceInfo(String serviceId) {
		return new JSONArray();
	}

	public JSONArray listServiceByEid(String eid) {
		return new JSONArray();
	}

	public JSONArray listAppByDevEid(String devEid) {
		return new JSONArray();
	}

	public JSONArray listAppByDevEidAndErpVersion(String devEid, String erpVersion) {
		return new JSONArray();
	}
}
