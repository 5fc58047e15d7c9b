/*
 * Holds the identifiers of one log upload and converts them to and from JSON. The four-argument
 * constructor builds a fresh logInstId. The string constructor reads back JSON produced by
 * getInfoJsonStr, so the keys in both methods must stay in step. Empty input leaves every field
 * null, and parse errors are swallowed.
 */
package com.dornemex.mbos.exception;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.utils.StringUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ExceptionLogInstInfo {

	private String eid;// 云ID
	private String logInstId;// 日志上传的ID
	private String jsessionid;// jsessionid
	private String cookieStr;// 认证信息
	private String easTimeStamp;// eas请求时间戳

	public ExceptionLogInstInfo(String eid, String easJsessionId, String easCookieStr, String easTimeStamp) {
		this.eid = eid;
		this.jsessionid = easJsessionId;
		this.cookieStr = easCookieStr;
		this.easTimeStamp = easTimeStamp;
		// mmssSSS gives seven digits of minute, second and millisecond, e.g. 30:12.345 becomes
		// 3012345.
		String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("mmssSSS"));
		// The value ranges from 0 to 98 and is padded to two digits (7 becomes 07, 0 becomes 00),
		// so the id has nine digits, e.g. 301234507.
		int random = (int) (Math.random() * 99);
		String randomStr = random > 9 ? random + "" : (random == 0 ? "00" : "0" + random);
		this.logInstId = time + randomStr;
	}

	public ExceptionLogInstInfo(String infoJsonStr) {
		try {
			if (!StringUtils.isEmpty(infoJsonStr)) {
				JSONObject info = JSONObject.parseObject(infoJsonStr);
				this.logInstId = info.getString("logInstId");
				this.easTimeStamp = info.getString("easTimeStamp");
				this.eid = info.getString("eid");

				// The JSON keys JSESSIONID_SERVER and COOKIE_CACHE differ from the field names and
				// must match those written by getInfoJsonStr.
				this.jsessionid = info.getString("JSESSIONID_SERVER");
				this.cookieStr = info.getString("COOKIE_CACHE");
			}
		} catch (Exception e) {
		}
	}

	public String getInfoJsonStr() {
		JSONObject info = new JSONObject();
		info.put("logInstId", this.logInstId);
		info.put("easTimeStamp", this.easTimeStamp);
		info.put("eid", this.eid);

		info.put("JSESSIONID_SERVER", this.jsessionid);
		info.put("COOKIE_CACHE", this.cookieStr);
		return info.toJSONString();
	}

	public String getEid() {
		return eid;
	}

	public String getLogInstId() {
		return logInstId;
	}

	public String getJsessionid() {
		return jsessionid;
	}

	public String getCookieStr() {
		return cookieStr;
	}

	public String getEasTimeStamp() {
		return easTimeStamp;
	}

}
