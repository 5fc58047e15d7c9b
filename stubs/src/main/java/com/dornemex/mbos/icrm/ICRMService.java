// Stand-in for the order/message service client (CRM) that this project does not have. It records
// what it is given: an audit becomes a pending row of t_crm_audit (with its modules), and a message
// is logged. Nothing is approved or paid here.
package com.dornemex.mbos.icrm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.LogUtil;

import java.util.UUID;

public class ICRMService {
	private static final ICRMService instance = new ICRMService();
	public static final String STATUS_PENDING = "0";

	public static ICRMService getInstance() {
		return instance;
	}

	public synchronized void handleMsg(String phone, String text) {
		LogUtil.getLogger("ICRMService").info("message to " + phone + ": " + text);
	}

	/**
	 * Records an order for audit and puts its new id into info.
	 */
	public void generateAuditInfo(JSONObject info, boolean audited) {
		String id = UUID.randomUUID().toString();
		DB db = DBFactory.getDBUtil();
		db.executeUpdate("insert into t_crm_audit(id,eid,phone,mail,companyname,ordertype,ordernumber,status) values (?,?,?,?,?,?,?,?)",
				id, info.getString("eid"), info.getString("phone"), info.getString("mail"), info.getString("companyname"),
				info.getString("ordertype"), id, STATUS_PENDING);
		JSONArray entrys = info.getJSONArray("entrys");
		for (int i = 0; entrys != null && i < entrys.size(); i++) {
			JSONObject entry = entrys.getJSONObject(i);
			db.executeUpdate("insert into t_crm_audit_module(auditid,name,count,days,startdate,enddate) values (?,?,?,?,?,?)",
					id, entry.getString("name"), entry.getInteger("count"), entry.getLong("days"),
					entry.getString("startdate"), entry.getString("enddate"));
		}
		info.put("id", id);
	}
}
