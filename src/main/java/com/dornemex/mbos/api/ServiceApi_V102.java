/*
 * Extends ServiceApi_V100 with organization switching and listing, both taking a parameter map and
 * returning a String.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V102 extends ServiceApi_V100 {
    //切换组织
    String switchOrg(Map<String, String> param) throws IOException;

    //获取组织列表
    String getOrgList(Map<String, String> param) throws IOException;
}
