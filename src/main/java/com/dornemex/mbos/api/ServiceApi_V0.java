package com.dornemex.mbos.api;

/**
 * 基于0版本服务接口
 */
public interface ServiceApi_V0 extends ServiceApi {}
