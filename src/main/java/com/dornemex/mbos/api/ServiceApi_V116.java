/*
 * Redeclares addNewAttachment over ServiceApi_V115 with the same signature and adds no new method.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V116 extends ServiceApi_V115 {

    //上传文件
    @Override
    public String addNewAttachment(Map<String, String> param) throws IOException;
}
