// Stand-in for the ERP host: a kind of manual process activity.
package com.dornemex.bos.workflow.define.extended;

import com.dornemex.bos.workflow.define.ManpowerActivityDef;

public class ManualDecisionActivityDef extends ManpowerActivityDef {
}
