/*
 * Extends ServiceApi_V107 with lookups of the process for a bill ID and of the Act entries of a
 * process, plus saveActAndBill.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

public interface ServiceApi_V108 extends ServiceApi_V107
{
    public String getProcessByBillId(Map<String, String> param) throws IOException;

    public String getActByProcess(Map<String, String> param) throws IOException;

    public String saveActAndBill(Map<String, String> param) throws IOException;
}
