package com.dornemex.mbos.filter;

/**
 * The XT (Yunzhijia) API for apiVersion "old": served with the calls of the latest API.
 */
public class XTAPI_Old extends XTAPI_Latest {
	public String getVersion() {
		return "old";
	}
}
