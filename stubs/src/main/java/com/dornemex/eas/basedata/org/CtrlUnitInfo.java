// Stand-in for the ERP host: a control unit.
package com.dornemex.eas.basedata.org;

public class CtrlUnitInfo extends OrgUnitInfo {
}
