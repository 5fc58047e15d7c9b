// Stand-in for the ERP host: base of the supply-chain bill values.
package com.dornemex.eas.scm.common;

import com.dornemex.eas.framework.CoreBillBaseInfo;

public class SCMBillBaseInfo extends CoreBillBaseInfo {
}
