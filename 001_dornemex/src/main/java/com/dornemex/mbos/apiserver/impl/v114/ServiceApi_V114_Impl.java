package com.dornemex.mbos.apiserver.impl.v114;

import com.dornemex.bos.Context;
import com.dornemex.mbos.api.ServiceApi_V114;
import com.dornemex.mbos.apiserver.impl.v113.ServiceApi_V113_Impl;

import com.dornemex.mbos.util.JsonBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Link 1.14 of the API chain (missing from the first commit). Its two calls are [workflow]'s;
 * getEASVersion is the host version that V122's getEASOrBOSVersion answers.
 */
public class ServiceApi_V114_Impl extends ServiceApi_V113_Impl implements ServiceApi_V114 {

    private Logger logger = Logger.getLogger(ServiceApi_V114_Impl.class);

    @Override
    public String getVersion() {
        return "1.14";
    }

    /**
     * The version of the host ("EAS", the default, or "BOS") as the server's
     * server/properties/version.properties under EAS_HOME names it; unknown gives an error result.
     */
    protected String getEASVersion(Context ctx, String type) throws IOException {
        String key = type == null || type.trim().length() == 0 ? "EAS" : type.trim().toUpperCase();
        Properties p = new Properties();
        InputStream in = new FileInputStream(System.getProperty("EAS_HOME") + "/server/properties/version.properties");
        try {
            p.load(in);
        } finally {
            in.close();
        }
        String version = p.getProperty(key);
        if (version == null) {
            return JsonBuilder.buildError(null, "unknown version type: " + type);
        }
        return JsonBuilder.buildSuccessResult(version);
    }

    public String invokeEASScriptnew(Map<String, String> param) throws IOException { return notWritten("invokeEASScriptnew"); }
    public String getWorkflowUrl(Map<String, String> param) throws IOException { return notWritten("getWorkflowUrl"); }
}
