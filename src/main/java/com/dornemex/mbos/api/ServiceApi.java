/*
 * Defines the base service contract that every versioned interface in this package inherits,
 * covering EAS scripts, SQL, models, DWP forms, entities, queries, work time and attachments.
 * Every method except getVersion takes its request as a map of named parameters, returns its reply
 * as a String and declares IOException. getSystemParamMap alone accepts Map<String, Object>
 * instead of Map<String, String>.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

/**
 * Root of the chain: ServiceApi_V0 extends it and each later ServiceApi_V interface extends an
 * earlier one. An implementation of the newest interface must therefore supply every method
 * declared here.
 */
public interface ServiceApi {
    String getVersion();

    String invokeEASScript(Map<String, String> param) throws IOException;//执行EAS脚本

    String executeSQL(Map<String, String> param) throws IOException;//执行SQL(select)

    String saveModel(Map<String, String> param) throws IOException;

    String deleteModel(Map<String, String> param) throws IOException;

    String submitModel(Map<String, String> param) throws IOException;

    String createNewData(Map<String, String> param) throws IOException;

    String createNewDetailData(Map<String, String> param) throws IOException;

    String saveDWPModel(Map<String, String> param) throws IOException;

    String submitDWPModel(Map<String, String> param) throws IOException;

    String deleteDWPModel(Map<String, String> param) throws IOException;

    String executeQuery(Map<String, String> param) throws IOException;

    String getObjectValue(Map<String, String> param) throws IOException;

    String getEnum(Map<String, String> param) throws IOException;

    String getDWPInfo(Map<String, String> param) throws IOException;

    String getDWPForms(Map<String, String> param) throws IOException;

    String getDWPEnumByName(Map<String, String> param) throws IOException;

    String getAllVariableNameAndAlias(Map<String, String> param) throws IOException;

    String getIDByBostype(Map<String, String> param) throws IOException;

    String getSubsystemByName(Map<String, String> param) throws IOException;

    String getSubEntity(Map<String, String> param) throws IOException;

    String getEntity(Map<String, String> param) throws IOException;

    String getQuery(Map<String, String> param) throws IOException;

    String getEntityEntries(Map<String, String> param) throws IOException;

    String getWorkTime(Map<String, String> param) throws IOException;

    //获取EAS上下文信息
    String getEasContext(Map<String, String> param) throws IOException;
    
    //获取SystemParamMap信息
    String getSystemParamMap(Map<String, Object> param) throws IOException;
    
    //删除附件
	String deleteAttachment(Map<String, String> param) throws IOException;

    //上传文件
    String addNewAttachment(Map<String, String> param) throws IOException;
}
