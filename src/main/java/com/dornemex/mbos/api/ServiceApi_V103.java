/*
 * Adds a single OA entity lookup to ServiceApi_V102, using the same map-based call form.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V103 extends ServiceApi_V102 {
    //获取OA实体
    public String getOAEntity(Map<String, String> param) throws IOException;
}
