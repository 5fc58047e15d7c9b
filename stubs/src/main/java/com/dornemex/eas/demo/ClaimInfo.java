// Stand-in for the ERP host: the value of the sample office form bill (expense claim).
package com.dornemex.eas.demo;

import com.dornemex.eas.framework.CoreBillBaseInfo;

public class ClaimInfo extends CoreBillBaseInfo {
}
