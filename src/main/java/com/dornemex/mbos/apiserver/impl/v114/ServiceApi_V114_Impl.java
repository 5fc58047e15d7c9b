package com.dornemex.mbos.apiserver.impl.v114;

import com.dornemex.bos.Context;
import com.dornemex.mbos.api.ServiceApi_V114;
import com.dornemex.mbos.apiserver.impl.v113.ServiceApi_V113_Impl;

import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.util.JsonBuilder;
import com.dornemex.mbos.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Link 1.14 of the API chain (missing from the first commit): invokeEASScriptnew and the mobile page
 * of a to-do's step (getWorkflowUrl); getEASVersion is the host version that V122's getEASOrBOSVersion answers.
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

    /** Runs an EAS script as invokeEASScript does (script, params, tx). */
    public String invokeEASScriptnew(Map<String, String> param) throws IOException {
        return invokeEASScript(param);
    }

    /**
     * The mobile page bound (t_wfr_mbos_workflow, saveActAndBill of V108) to the step of a to-do
     * (assignId): its url, bostype and fpath; the result is null when the step has no page.
     */
    public String getWorkflowUrl(Map<String, String> param) throws IOException {
        Context ctx = getContext();
        try {
            String assignId = param.get("assignId");
            AssignmentInfo a = StringUtils.isEmpty(assignId) ? null
                    : new WfStore(ctx).getAssignment(URLDecoder.decode(assignId, "utf-8"));
            if (a == null) {
                return JsonBuilder.buildError(null, "no assignment " + assignId);
            }
            String procDefId = new WfStore(ctx).getProcessInstInfo(a.getProcInstId()).getProcDefId();
            IRowSet rs = DbUtil.executeQuery(ctx, "select url, bostype, fpath from t_wfr_mbos_workflow where actdefid = ? and procdefid = ?",
                    new Object[] { a.getActDefId(), procDefId });
            Map<String, Object> m = null;
            if (rs.next()) {
                m = new HashMap<String, Object>();
                m.put("url", rs.getString("url"));
                m.put("bostype", rs.getString("bostype"));
                m.put("fpath", rs.getString("fpath"));
                m.put("billId", a.getBizObjId());
            }
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
        }
    }
}
