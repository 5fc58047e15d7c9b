// Stand-in for the ERP host: a push-down relation (a row of T_BOT_RELATION): which target bill a source bill
// made, by which mapping.
package com.dornemex.bos.metadata.bot;

import com.dornemex.eas.framework.CoreBaseInfo;

public class BOTRelationInfo extends CoreBaseInfo {
	public String getSrcObjectID() {
		return (String) get("srcObjectID");
	}

	public String getDestObjectID() {
		return (String) get("destObjectID");
	}
}
