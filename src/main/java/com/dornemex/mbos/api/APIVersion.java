/*
 * Names each API version as a String constant, implicitly public static final as in any interface,
 * from V0 ("0") through V122 ("1.22"). Labels such as V113 share their suffix with a versioned
 * service interface, for example ServiceApi_V113.
 */
package com.dornemex.mbos.api;

public interface APIVersion {

    String V0 = "0";
    String V100 = "1.00";
    String V101 = "1.01";
    String V102 = "1.02";

    String V103 = "1.03";
    String V104 = "1.04";
    String V105 = "1.05";
    String V106 = "1.06";

    String V107 = "1.07";
    String V108 = "1.08";
    String V109 = "1.09";
    String V110 = "1.10";

    String V111 = "1.11";
    String V112 = "1.12";
    String V113 = "1.13";
    String V114 = "1.14";

    String V115 = "1.15";
    String V116 = "1.16";
    String V117 = "1.17";
    String V118 = "1.18";

    String V119 = "1.19";
    String V120 = "1.20";
    String V121 = "1.21";
    String V122 = "1.22";
}

//v1.14:
//        分支增加getWorkflowUrl接口，用于获取单据审批流预览图
//v1.16：覆盖addNewAttachment接口
//v1.17：新增接口
//v1.18：新增接口
//v1.19：新增接口
//v1.20：新增接口
//v1.21：新增接口
//v1.22: 新增hasFunctionPermission接口
