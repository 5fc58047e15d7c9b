// Stand-in for the ERP host: a custom base-data value (referenced from bills by its id).
package com.dornemex.eas.ep;

import com.dornemex.eas.framework.CoreBaseInfo;

public class DataBaseCustomInfo extends CoreBaseInfo {
}
