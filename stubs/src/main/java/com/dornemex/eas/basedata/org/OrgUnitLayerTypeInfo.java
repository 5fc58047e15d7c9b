// Stand-in for the ERP host: the layer type of an organisation unit (unit, company, department ...).
package com.dornemex.eas.basedata.org;

import com.dornemex.eas.framework.DataBaseInfo;

public class OrgUnitLayerTypeInfo extends DataBaseInfo {
}
