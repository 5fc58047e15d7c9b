// Stand-in for the ERP host: base of the bill entry values.
package com.dornemex.eas.framework;

public class CoreBillEntryBaseInfo extends CoreBaseInfo {
}
