/*
 * Adds getWorkflowUrl, and invokeEASScriptnew alongside the inherited invokeEASScript, to
 * ServiceApi_V113. Both are map-based.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V114 extends ServiceApi_V113 {

    public String invokeEASScriptnew(Map<String, String> param) throws IOException;

    public String getWorkflowUrl(Map<String, String> param) throws IOException;
}
