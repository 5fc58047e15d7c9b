/*
 * Extends ServiceApi_V110 with a newer image-system submission, an image-state query and retrieval
 * of the default filter scheme. All three take a parameter map and return a String.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V111 extends ServiceApi_V110 {

    //提交扫描内容
    public String submit2ImageSysNew(Map<String, String> param) throws IOException;

    public String getImageState(Map<String, String> param) throws IOException;

    //获得默认过滤方案
    public String getDefaultQuery(Map<String, String> param) throws IOException;
}
