/*
 * Registers a one-time trial for an enterprise. It refuses an eid that already has a row in
 * t_ent_tryout and builds a trial order from the enterprise's details. It then passes the order to
 * ICRMService to create an audit record and stores the eid with the audit id read back from the
 * order.
 */
package com.dornemex.mbos.tryout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.enterprise.EntInfo;
import com.dornemex.mbos.enterprise.EntInfoLoader;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.icrm.ICRMService;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EntTryoutService {
	private static EntTryoutService instance;

	private EntTryoutService() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized EntTryoutService getInstance() {
		if (instance == null) {
			instance = new EntTryoutService();
		}
		return instance;
	}

	public void tryout(String eid) {
		DB db = DBFactory.getDBUtil();
		//已申请过试用的企业不能再次申请
		if(getTryCount(eid,db)>=1){
			throw new MBosException(ErrorCode.INVALID_INPUT,"企业已申请试用");
		}
		JSONObject crmInfo = null;
		// Any failure while building the order or creating the audit is rethrown as an
		// Other_Unknow MBosException without its cause.
		try {
			crmInfo = generateCrmInfo(eid);
			ICRMService.getInstance().generateAuditInfo(crmInfo,false);
		} catch (Exception e) {
			throw new MBosException(ErrorCode.Other_Unknow, "生成审批记录失败");
		}

		// generateCrmInfo sets no id, so this reads the one left on crmInfo by generateAuditInfo.
		String uuid = crmInfo.getString("id");
		db.executeUpdate("insert into t_ent_tryout (eid,auditId) values (?,?)", eid, uuid );

	}
	
	private JSONObject generateCrmInfo(String eid) throws ParseException {
		EntInfo ent = EntInfoLoader.getInstance().getEntInfo(eid);

		JSONObject crmInfo = new JSONObject();
		crmInfo.put("eid", eid);
		crmInfo.put("phone", ent.getTelphone());
		crmInfo.put("mail", ent.getEmail());
		crmInfo.put("companyname", ent.getCompanyName());
		crmInfo.put("ordertype", "试用");

		JSONObject entry = new JSONObject();
	entry.put("name", "移动BOS(公有云)");
		entry.put("count", 10);
		entry.put("startdate", DateUtils.getNowString());
		entry.put("enddate", DateUtils.getDateAfterMonths(1));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Both strings are parsed as yyyy-MM-dd, so any time after the date is ignored and each
		// Date falls at midnight.
		Date startDate = dateFormat.parse(DateUtils.getNowString());
		Date endDate = dateFormat.parse(DateUtils.getDateAfterMonths(1));
		 long diff = endDate.getTime() - startDate.getTime();
	    long nd = 1000 * 24 * 60 * 60;
	    
		// Whole days between the dates at 86,400,000 ms per day; a one-month span of 30 days gives
		// 30.
		long days = diff / nd;
		
		entry.put("days", days);

		JSONArray entrys = new JSONArray();
		entrys.add(entry);

		crmInfo.put("entrys", entrys);

		return crmInfo;
	}

	public int getTryCountByEid(String eid) {
		DB db = DBFactory.getDBUtil();
		return getTryCount(eid,db);
	}
	
	private int getTryCount(String eid,DB db){
		JSONArray records = db.executeQuery("select count(1)  as count from t_ent_tryout where eid = ?", eid);
		// A count query yields one row, so row 0 holds the total.
		return records.getJSONObject(0).getIntValue("count");
	}

}
