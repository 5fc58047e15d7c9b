package com.dornemex.mbos.filter;

/**
 * The XT (Yunzhijia) API when the configured host is https: the same calls as the latest API, the
 * scheme coming with the host.
 */
public class XTAPI_https extends XTAPI_Latest {
	public String getVersion() {
		return "https";
	}
}
