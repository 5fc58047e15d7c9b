package com.dornemex.mbos.enterprise;

/**
 * 企业的状态
 * 
 */
public interface EntStatus {
    // 创建
    public static final String CREATED = "created";
    // 分配服务器实例
    public static final String ASSIGNED = "assigned";
    // 启用
    public static final String ENABLED = "enabled";
    // 停用
    public static final String DISABLED = "disabled";

}
