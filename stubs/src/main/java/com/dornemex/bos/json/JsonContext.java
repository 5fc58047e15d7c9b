// Stand-in for the ERP host: what a JSON conversion runs under (the ERP context).
package com.dornemex.bos.json;

import com.dornemex.bos.Context;

public class JsonContext {
	private final Context bosContext;

	public JsonContext(Context bosContext) {
		this.bosContext = bosContext;
	}

	public Context getBOSContext() {
		return bosContext;
	}
}
