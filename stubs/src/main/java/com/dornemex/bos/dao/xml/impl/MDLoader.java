// Stand-in for the ERP host: the metadata loader of the server, created once.
package com.dornemex.bos.dao.xml.impl;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;

public class MDLoader {
	private static MDLoader instance;
	private final Context context;

	private MDLoader(Context ctx) {
		this.context = ctx;
	}

	public static MDLoader getInstance() throws BOSException {
		if (instance == null)
			throw new BOSException("MDLoader not created");
		return instance;
	}

	public static synchronized MDLoader createInstance(Context ctx) {
		if (instance == null)
			instance = new MDLoader(ctx);
		return instance;
	}
}
