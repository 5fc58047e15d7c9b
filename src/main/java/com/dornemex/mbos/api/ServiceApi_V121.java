/*
 * Extends ServiceApi_V120 with saveActAndBillBatch and getDingtalkJSApiAuth, both returning a
 * String.
 */
package com.dornemex.mbos.api;

import java.util.Map;

public interface ServiceApi_V121 extends ServiceApi_V120 {
    /**
     * 工作流暂存保存批量发起接口
     */
    public String saveActAndBillBatch(Map<String, String> param) throws Exception;
    public String getDingtalkJSApiAuth(Map<String, String> param) throws Exception;
}
