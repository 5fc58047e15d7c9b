// Stand-in for the ERP host: database helpers of dynamic business (the flow document bean imports it).
package com.dornemex.eas.dynbusiness.util;

public class DBUtil {
}
