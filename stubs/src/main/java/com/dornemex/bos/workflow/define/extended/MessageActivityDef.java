// Stand-in for the ERP host: a kind of automatic process activity.
package com.dornemex.bos.workflow.define.extended;

import com.dornemex.bos.workflow.define.ActivityDef;

public class MessageActivityDef extends ActivityDef {
}
