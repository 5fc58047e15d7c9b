// Stand-in for the ERP host: base of the base data values.
package com.dornemex.eas.framework;

public class DataBaseInfo extends CoreBaseInfo {
}
