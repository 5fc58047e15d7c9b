/*
 * Extends ServiceApi_V105 with getActBounds, taking a parameter map and returning a String.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V106 extends ServiceApi_V105 {

	public  String getActBounds(Map<String, String> param) throws IOException ;
}
