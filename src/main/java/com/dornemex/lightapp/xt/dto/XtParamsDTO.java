package com.dornemex.lightapp.xt.dto;

/**
 * What a light-app sign-in resolved: enterprise eid, the user's open id, and the code and state it
 * came with.
 */
public class XtParamsDTO {
	private String eid;
	private String openid;
	private String code;
	private String state;

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
