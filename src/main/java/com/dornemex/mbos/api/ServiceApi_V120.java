/*
 * Adds updetaOpenWindows, the only method in this chain that returns void rather than a String.
 */
package com.dornemex.mbos.api;

import java.util.Map;

public interface ServiceApi_V120 extends ServiceApi_V119 {

	public void updetaOpenWindows(Map<String, String> param) throws Exception;
}
