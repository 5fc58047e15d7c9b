/*
 * Adds the 1.00 operations to ServiceApi_V0: bill conversion with createTo, rebuildCheck, lookups
 * of target and source types and of push and pull rules, and a check of whether selected bills are
 * in a workflow.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

/**
 * 用于增加基于1.00的新版本
 */
public interface ServiceApi_V100 extends ServiceApi_V0 {
    //单据转换
    String createTo(Map<String, String> param) throws IOException;

    String rebuildCheck(Map<String, String> param) throws IOException;

    //填充目标单据类型
    String fillDestType(Map<String, String> param) throws IOException;

    //填充源单据类型
    String fillSourceType(Map<String, String> param) throws IOException;

    //填充下推规则
    String fillRules(Map<String, String> param) throws IOException;
    String fillPullRules(Map<String, String> param) throws IOException;
    String checkInWorkflow(Map<String, String> param) throws IOException;//检查所选单据是否在工作流中
}
