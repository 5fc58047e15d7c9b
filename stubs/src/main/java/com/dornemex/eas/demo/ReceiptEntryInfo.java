// Stand-in for the ERP host: the value of an entry of the sample receipt.
package com.dornemex.eas.demo;

import com.dornemex.eas.framework.CoreBillEntryBaseInfo;

public class ReceiptEntryInfo extends CoreBillEntryBaseInfo {
}
