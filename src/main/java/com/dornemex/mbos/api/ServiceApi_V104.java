/*
 * Extends ServiceApi_V103 with one method, getAuthOrgs, in the map-in, String-out form.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V104 extends ServiceApi_V103 {
	String getAuthOrgs(Map<String, String> param) throws IOException;
}
