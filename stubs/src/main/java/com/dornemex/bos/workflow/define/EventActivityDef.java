// Stand-in for the ERP host: a kind of process activity.
package com.dornemex.bos.workflow.define;

public class EventActivityDef extends ActivityDef {
}
