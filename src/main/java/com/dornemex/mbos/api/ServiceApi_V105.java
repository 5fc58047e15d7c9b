/*
 * Adds a paging variant of executeSQL to ServiceApi_V104, for select queries behind list pages.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V105 extends ServiceApi_V104 {
    //执行SQL(select) ，用于列表中查找中分页
    String executeSQLForPage(Map<String, String> param) throws IOException;
}
