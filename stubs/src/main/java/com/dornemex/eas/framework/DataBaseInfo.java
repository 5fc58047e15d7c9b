// Stand-in for the ERP host: base of the values of a base data value (number, name).
package com.dornemex.eas.framework;

public class DataBaseInfo extends CoreBaseInfo {
}
