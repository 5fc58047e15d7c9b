// Stand-in for the ERP host: base of the values of an entry row of a bill.
package com.dornemex.eas.framework;

public class CoreBillEntryBaseInfo extends CoreBaseInfo {
}
