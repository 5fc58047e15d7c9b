/*
 * Answers licence, service and app lookups as JSON arrays straight from DBFactory queries, binding
 * every argument as a query parameter.
 */
package com.dornemex.mbos.license;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.mbos.utils.DBFactory;

/**
 * Licence and service lookups of the cloud build, over the program's own tables.
 */
public class PubLicenseInfo implements ILicenseInfo {
	/**
	 * Single shared instance; the class holds no state beyond it.
	 */
	private static final PubLicenseInfo instance = new PubLicenseInfo();

	public static PubLicenseInfo getInstance() {
		return instance;
	}

	public JSONArray getLicenseInfoByEid(String eid, String serviceId) {
		return DBFactory.getDBUtil().executeQuery(
				"select eid,serviceid,count,startdate,enddate from t_license where eid=? and serviceid=?", eid, serviceId);
	}

	/**
	 * An empty id lists every service.
	 */
	public JSONArray getServiceInfo(String serviceId) {
		String sql = "select id,eid,name,bussinesspolicy,freecount from t_as_service";
		// A null id takes the same branch as an empty one.
		if (serviceId == null || serviceId.isEmpty()) {
			return DBFactory.getDBUtil().executeQuery(sql);
		}
		return DBFactory.getDBUtil().executeQuery(sql + " where id=?", serviceId);
	}

	public JSONArray listServiceByEid(String eid) {
		return DBFactory.getDBUtil().executeQuery(
				"select id,eid,name,bussinesspolicy,freecount from t_as_service where eid=?", eid);
	}

	public JSONArray listAppByDevEid(String devEid) {
		// devEid is matched against the eid of the service an app belongs to, not a column of the
		// app itself.
		return DBFactory.getDBUtil().executeQuery(
				"select a.id,a.appnumber,a.appname,a.version,a.serviceid,s.name as servicename from t_as_app a,t_as_service s where a.serviceid=s.id and s.eid=?", devEid);
	}

	public JSONArray listAppByDevEidAndErpVersion(String devEid, String erpVersion) {
		// Adds a join through t_as_erpappmap so only apps mapped to the given erpversionid remain.
		return DBFactory.getDBUtil().executeQuery(
				"select a.id,a.appnumber,a.appname,a.version,a.serviceid,s.name as servicename from t_as_app a,t_as_service s,t_as_erpappmap m"
						+ " where a.serviceid=s.id and m.appid=a.id and s.eid=? and m.erpversionid=?", devEid, erpVersion);
	}
}
