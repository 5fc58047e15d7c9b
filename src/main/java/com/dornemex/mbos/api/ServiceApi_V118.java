/*
 * Adds the flow-center pass-assign list and detail, plus download, to ServiceApi_V117. All three
 * declare Exception.
 */
package com.dornemex.mbos.api;

import java.util.Map;

public interface ServiceApi_V118 extends ServiceApi_V117 {

	//流程中心 被加签/委托列表的接口
    public String getPassAssignList(Map<String, String> param) throws Exception;
    //流程中心 被加签/委托列表的详情
    public String passAssignDetail(Map<String, String> param) throws Exception;

    public String download(Map<String, String> param) throws Exception;
}
