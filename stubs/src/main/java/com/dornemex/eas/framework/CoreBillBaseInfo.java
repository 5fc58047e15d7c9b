// Stand-in for the ERP host: base of the bill values.
package com.dornemex.eas.framework;

public class CoreBillBaseInfo extends CoreBaseInfo {
}
