package com.dornemex.bos.json;

import com.dornemex.bos.Context;

/**
 * What a JSON conversion runs under: the ERP context, which the type adapters read through
 * Kson.getBOSContext().
 */
public class JsonContext {
	private final Context bosContext;

	public JsonContext(Context bosContext) {
		this.bosContext = bosContext;
	}

	public Context getBOSContext() {
		return bosContext;
	}
}
