/*
 * Extends ServiceApi_V116 with methods for selecting and checking persons and users, for getting
 * open IDs and for creating a flow-center model. It also adds four all-lowercase getters. Every
 * method here declares Exception, so callers compiled against this interface must handle any
 * checked exception, not only IOException.
 */
package com.dornemex.mbos.api;

import java.util.Map;

public interface ServiceApi_V117 extends ServiceApi_V116 {

    public String getxtattchment(Map<String, String> param) throws Exception;
    public String getlczsdata(Map<String, String> param) throws Exception;
    public String getuserdata(Map<String, String> param) throws Exception;
    public String getxtmap(Map<String, String> param) throws Exception;

    //新审批流 公共列表的新选人接口
    public String innerGetPermissionUser(Map<String, String> param) throws Exception;
    public String getPersonListForSelect(Map<String, String> param) throws Exception;//获取公共选人数据

    public String getOpenIdsByUserOrPerson(Map<String, String> param) throws Exception;

    //检验用户是否存在
    public String checkUsers(Map<String, String> param) throws Exception;
    /**
     * Distinct from the inherited getPerson of ServiceApi_V113. The two have different names, so
     * neither overloads the other.
     */
    public String getPerson1(Map<String, String> param) throws Exception;

    //报表分析页面新选人接口
    public String getUsersPerpageForReportAys(Map<String, String> param) throws Exception;


    public String createYZJFlowCenterModel(Map<String, String> param) throws Exception;
}
