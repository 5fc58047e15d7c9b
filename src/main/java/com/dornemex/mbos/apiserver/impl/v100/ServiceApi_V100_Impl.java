/*
 * Base implementation of the service API, version 1.00, which later versions extend by
 * inheritance. Most methods forward the raw "parameters" string from the request map to a named
 * service class and method through BSFInvokeUtil, mainly EasServerInstance_V100, BotpService_V100
 * for bill conversion and WorkflowService_V100. invokeEASScript and executeSQL do their own work:
 * they URL-decode inputs, take the Context of the current session, set its locale into the
 * environment and return JSON. The save, delete, submit and create methods all go through
 * invokeEditBiz to BizFrameWorkService. Methods that catch Throwable unwrap
 * InvocationTargetException and rethrow what ExceptionUtils.wrapMbosException builds.
 */
package com.dornemex.mbos.apiserver.impl.v100;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.bos.ContextUtils;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.eas.mm.common.app.SQLUtils;
import com.dornemex.mbos.api.ServiceApi_V100;
import com.dornemex.mbos.bsf.BSFInvokeUtil;
import com.dornemex.mbos.ende.EndeFactory;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.json.JSONExt;
import com.dornemex.mbos.service.BizFrameWorkService;
import com.dornemex.mbos.service.ScriptService;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.ActionUtil;
import com.dornemex.mbos.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V100_Impl implements ServiceApi_V100 {

    private Logger logger = Logger
            .getLogger(ServiceApi_V100_Impl.class);
    /**
     * Class name shared by the forwarding methods; subclasses inherit these methods and so keep
     * calling the same service.
     */
    public static String DEFAULT_SERVICE = "com.dornemex.mbos.apiserver.impl.v100.EasServerInstance_V100";

    @Override
    public String getVersion() {
        return "1.00";
    }

    @Override
    public String invokeEASScript(Map<String, String> paramMap) throws IOException {
        String script = paramMap.get("script");
        String params = paramMap.get("params");
        String tx = paramMap.get("transactionLevel");
        // The script value is required and is decoded as UTF-8.
        script = URLDecoder.decode(script, "utf-8");

        if (params != null) {
            params = URLDecoder.decode(params, "utf-8");
        } else {
            // Without params the script receives an empty argument array.
            params = "[]";
        }

        // Used only to timestamp the start and end log lines.
        SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");

        SessionInfo sessionInfo = SessionManager.currentSessionInfo();
        Context ctx = sessionInfo.getContext();
        // Sets the session locale into the environment before the script runs.
        ContextUtils.setLocaleToEnv(ctx.getLocale());
        try {
            long t1 = System.currentTimeMillis();
            logger.info(new StringBuilder("start invoke at :").append(format.format(new Date())).toString());

            // The decoded params JSON becomes the positional arguments of the script, for example
            // [1,"a"] gives two arguments.
            Object[] scriptParams = (Object[]) JSONUtils.convertJsonToObject(ctx, params, Object[].class);

            // transactionLevel is passed through as given and may be null.
            Object result = ScriptService.getInstance(ctx).execute(script, scriptParams, tx);
            // A null script result is replaced by {"success":true}, so the client always receives
            // a JSON object.
            if (result == null) {
                Map m = new HashMap();
                m.put("success", true);
                result = m;
            }
            String json = JSONUtils.convertObjectToJson(ctx, result, JSONExt.getGson());
            long t2 = System.currentTimeMillis();
            logger.info(new StringBuilder(" cost  ").append(t2 - t1).append("ms.").toString());
            logger.info(new StringBuilder("end invoke at :").append(format.format(new Date())).toString());
            return json;
        } catch (Throwable e) {
            // Reflective calls wrap the real error, so it is unwrapped to report the script's own
            // exception.
            if (e instanceof InvocationTargetException) {
                e = ((InvocationTargetException) e).getTargetException();
            }
            throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
        }
    }

    @Override
    public String executeQuery(Map<String, String> paramMap) throws IOException {
        // The "parameters" value is forwarded unparsed; the target method decodes it.
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "executeQuery",
                paramMap.get("parameters"));
    }

    @Override
    public String executeSQL(Map<String, String> paramMap) throws IOException {
        String sql = paramMap.get("sql");
        String params = paramMap.get("params");
        sql = URLDecoder.decode(sql, "utf-8");
        // SQL arrives URL-encoded and may carry a second encoding.
        String encodeMode = paramMap.get("encodeMode");

        // Any non-null encodeMode, whatever its value, applies the "SQLREPLACE1" decoder after URL
        // decoding.
        if (encodeMode != null) {
            sql = EndeFactory.getStringEnde("SQLREPLACE1").decode(sql);
        }

        if (params != null) {
            params = URLDecoder.decode(params, "utf-8");
        } else {
            // Missing params default to an empty JSON object, which ActionUtil.bindParams uses to
            // bind the statement's placeholders.
            params = "{}";
        }

        // Declared but never used in this method.
        @SuppressWarnings("unused")
        SimpleDateFormat format = new SimpleDateFormat("dd:hh:mm:ss--SSS");

        SessionInfo sessionInfo = SessionManager.currentSessionInfo();
        Context ctx = sessionInfo.getContext();
        ContextUtils.setLocaleToEnv(ctx.getLocale());

        HashMap result = new HashMap();
        Connection cn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Caps the number of rows returned to the client.
        int maxRows = 10000;
        try {
            cn = EJBFactory.getConnection(ctx);
            ps = cn.prepareStatement(sql);
            ActionUtil.bindParams(ps, params);
            rs = ps.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            int count = rsmd.getColumnCount();

            String[] fields = new String[count];
            int[] types = new int[count];
            // JDBC columns are numbered from 1, while the local arrays start at 0.
            for (int i = 0; i < count; i++) {
                fields[i] = rsmd.getColumnName(i + 1);
                types[i] = rsmd.getColumnType(i + 1);
            }

            int index = 0;
            ArrayList rows = new ArrayList();
            // rs.next() is checked before the counter, so with maxRows 10000 rows 1 to 10000 are
            // read. On row 10001 the test 10000 < 10000 fails, the loop stops and the result is
            // silently cut at 10000 rows.
            while ((rs.next()) && (index++ < maxRows)) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            // Result shape is {type:"rowSet", columnNames, columnTypes, rows}, where columnTypes
            // are java.sql.Types codes and each row is an array in column order.
            result.put("type", "rowSet");
            result.put("columnNames", fields);
            result.put("columnTypes", types);
            result.put("rows", rows);

            return new JSONObject(result).toJSONString();
        } catch (Throwable e) {
            if (e instanceof InvocationTargetException) {
                e = ((InvocationTargetException) e).getTargetException();
            }
            throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
        } finally {
            // Runs on success and on failure, releasing the result set, statement and connection
            // taken above.
            SQLUtils.cleanup(rs, ps, cn);
        }
    }

    @Override
    public String getObjectValue(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getValue",
                paramMap.get("parameters"));
    }

    @Override
    public String getEnum(Map<String, String> paramMap) throws IOException {
        String enumtype = paramMap.get("enumtype");
        String dwpenumid = paramMap.get("dwpenumid");
        String serviceName = "com.dornemex.mbos.apiserver.impl.v100.EasServerInstance_V100";
        String serviceMethodName;
        // enumtype takes precedence over dwpenumid, and when both are empty the method returns "".
        if (!StringUtils.isEmpty(enumtype)) {
            serviceMethodName = "getEnumList";
            return BSFInvokeUtil.invoke(serviceName, serviceMethodName,
                    new Object[]{enumtype});
        }
        if (!StringUtils.isEmpty(dwpenumid)) {
            serviceMethodName = "getDWPEnum";
            return BSFInvokeUtil.invoke(serviceName, serviceMethodName,
                    new Object[]{dwpenumid});
        }
        return "";
    }

    @Override
    public String saveModel(Map<String, String> paramMap) throws IOException {
        // The model JSON string is passed as the single argument of the handler's save method.
        return invokeEditBiz(paramMap, "save", paramMap.get("model"));
    }

    @Override
    public String deleteModel(Map<String, String> paramMap) throws IOException {
        // Delete passes only the "id" value.
        return invokeEditBiz(paramMap, "delete", paramMap.get("id"));
    }

    @Override
    public String submitModel(Map<String, String> paramMap) throws IOException {
        return invokeEditBiz(paramMap, "submit", paramMap.get("model"));
    }

    @Override
    public String createNewData(Map<String, String> paramMap) throws IOException {
        // No arguments besides those shared by every invokeEditBiz call.
        return invokeEditBiz(paramMap, "createNewData");
    }

    @Override
    public String createNewDetailData(Map<String, String> paramMap)
            throws IOException {
        // initMap and entryName are passed in that order.
        return invokeEditBiz(paramMap, "createEntryData", paramMap.get("initMap"), paramMap.get("entryName"));
    }

    @Override
    public String saveDWPModel(Map<String, String> paramMap) throws IOException {
        // The DWP variants reuse the plain model methods unchanged.
        return saveModel(paramMap);
    }

    @Override
    public String submitDWPModel(Map<String, String> paramMap) throws IOException {
        return submitModel(paramMap);
    }

    @Override
    public String deleteDWPModel(Map<String, String> paramMap) throws IOException {
        return deleteModel(paramMap);
    }

    /** Runs a method of the edit handler of the bill type (default for the type, or "handlername"). */
    private String invokeEditBiz(Map<String, String> paramMap, String method, Object... params) throws IOException {
        Context ctx = SessionManager.currentSessionInfo().getContext();
        try {
            // bostype selects the edit handler and handlername can name a different one; the
            // optional script and the method arguments are passed along.
            Object result = BizFrameWorkService.getInstance(ctx).invokeEditBiz(paramMap.get("bostype"),
                    paramMap.get("handlername"), method, paramMap.get("script"), params);
            // An IObjectPK result, such as a saved bill's key, is sent as its string form, so the
            // client receives a JSON string rather than a serialized key object.
            return JSONUtils.convertObjectToJson(ctx, result instanceof IObjectPK ? result.toString() : result, JSONExt.getGson());
        } catch (Throwable e) {
            if (e instanceof InvocationTargetException) {
                e = ((InvocationTargetException) e).getTargetException();
            }
            // Failures are unwrapped and rethrown the same way as in invokeEASScript.
            throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
        }
    }

    @Override
    public String getDWPInfo(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getDWPInfo",
                paramMap.get("parameters"));
    }

    @Override
    public String getDWPForms(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getDWPForms",
                paramMap.get("parameters"));
    }

    @Override
    public String getDWPEnumByName(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getDWPEnumByName",
                paramMap.get("parameters"));
    }

    @Override
    public String getAllVariableNameAndAlias(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getAllVariableNameAndAlias",
                paramMap.get("parameters"));
    }

    @Override
    public String getIDByBostype(Map<String, String> paramMap) throws IOException {
        // The endpoint name differs from the service method: getIDByBostype calls getID4Preview.
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getID4Preview",
                paramMap.get("parameters"));
    }

    @Override
    public String getSubsystemByName(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getSubsystemByName",
                paramMap.get("parameters"));

    }

    @Override
    public String getSubEntity(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getSubEntity",
                paramMap.get("parameters"));
    }

    @Override
    public String getEntity(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getEntity",
                paramMap.get("parameters"));

    }

    @Override
    public String getQuery(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getQuery",
                paramMap.get("parameters"));
    }

    @Override
    public String getEntityEntries(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getEntityEntries",
                paramMap.get("parameters"));
    }

    @Override
    public String getWorkTime(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getWorkTime",
                paramMap.get("parameters"));
    }

    @Override
    public String getEasContext(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getEasContext",
                paramMap.get("parameters"));
    }

    @Override
    public String getSystemParamMap(Map<String, Object> map) throws IOException {
        // This map holds Objects, so "parameters" is cast to String, and a non-string value fails
        // with ClassCastException.
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "getSystemParamMap",
                (String) map.get("parameters"));
    }

    @Override
    public String deleteAttachment(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "deleteAttachment",
                paramMap.get("parameters"));
    }

    @Override
    public String addNewAttachment(Map<String, String> paramMap) throws IOException {
        // The endpoint addNewAttachment calls the service method addAttachment.
        return BSFInvokeUtil.invoke(DEFAULT_SERVICE, "addAttachment",
                paramMap.get("parameters"));
    }

    @Override
    public String createTo(Map<String, String> paramMap) throws IOException {
        // This and the following fill and check methods forward to the bill conversion service
        // class rather than to DEFAULT_SERVICE.
        return BSFInvokeUtil.invoke("com.dornemex.mbos.apiserver.impl.v100.BotpService_V100",
                "createTo", paramMap.get("parameters"));
    }

    @Override
    public String rebuildCheck(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke("com.dornemex.mbos.apiserver.impl.v100.BotpService_V100",
                "rebuildCheck", paramMap.get("parameters"));
    }

    @Override
    public String fillDestType(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke("com.dornemex.mbos.apiserver.impl.v100.BotpService_V100",
                "fillDestType", paramMap.get("parameters"));
    }

    @Override
    public String fillSourceType(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke("com.dornemex.mbos.apiserver.impl.v100.BotpService_V100",
                "fillSourceType", paramMap.get("parameters"));
    }

    @Override
    public String fillRules(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke("com.dornemex.mbos.apiserver.impl.v100.BotpService_V100",
                "fillRules", paramMap.get("parameters"));
    }

    @Override
    public String fillPullRules(Map<String, String> paramMap) throws IOException {
        return BSFInvokeUtil.invoke("com.dornemex.mbos.apiserver.impl.v100.BotpService_V100",
                "fillPullRules", paramMap.get("parameters"));
    }

    @Override
    public String checkInWorkflow(Map<String, String> paramMap) throws IOException {
        // Forwards to the workflow service class with the raw "parameters" string.
        return BSFInvokeUtil.invoke("com.dornemex.mbos.apiserver.impl.v100.WorkflowService_V100",
                "checkInWorkflow", paramMap.get("parameters"));
    }

}
