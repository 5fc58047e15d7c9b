// Stand-in for the ERP host: the value of an entry of the sample bill.
package com.dornemex.eas.demo;

import com.dornemex.eas.framework.CoreBillEntryBaseInfo;

public class PurchaseBillEntryInfo extends CoreBillEntryBaseInfo {
}
