/*
 * Extends ServiceApi_V121 with hasFunctionPermission, which takes a parameter map and returns a
 * String.
 */
package com.dornemex.mbos.api;

import java.util.Map;

public interface ServiceApi_V122 extends ServiceApi_V121 {
	
	public String hasFunctionPermission(Map<String, String> param) throws Exception;
}
