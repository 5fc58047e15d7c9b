// Stand-in for the ERP host: base of the core business object values (with an id).
package com.dornemex.eas.framework;

import com.dornemex.bos.dao.AbstractObjectValue;
import com.dornemex.bos.util.BOSUuid;

public class CoreBaseInfo extends AbstractObjectValue {
	public BOSUuid getId() {
		return (BOSUuid) get("id");
	}

	public void setId(BOSUuid id) {
		put("id", id);
	}
}
