/*
 * Extends ServiceApi_V114 by redeclaring executeQuery with its ServiceApi signature unchanged. It
 * also adds getBindList, deleteBind and four more map-based methods.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V115 extends ServiceApi_V114 {

    //获取单据数据的接口
    @Override
    public String executeQuery(Map<String, String> param) throws IOException;

    public String getBindList(Map<String, String> param) throws IOException;

    public String deleteBind(Map<String, String> param) throws IOException;

    /**
     * This method and the next three declare Exception rather than IOException, so callers must
     * handle any checked exception.
     */
    public String getOrgsList(Map<String, String> param) throws Exception;

    public String saveWxMenu(Map<String, String> param) throws Exception;

    public String useWxOrYzj(Map<String, String> param) throws Exception;

    public String getWxappSecret(Map<String, String> param) throws Exception;

}
