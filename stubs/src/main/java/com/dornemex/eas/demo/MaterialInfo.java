// Stand-in for the ERP host: the value of the sample base data (material).
package com.dornemex.eas.demo;

import com.dornemex.eas.framework.DataBaseInfo;

public class MaterialInfo extends DataBaseInfo {
}
