// Stand-in for the ERP host: opens the report engine's context for a host context.
package com.dornemex.bos.ctrl.report.forapp.kdnote.client;

import com.dornemex.bos.Context;
import com.dornemex.bos.ctrl.bizshare.ConnectException;
import com.dornemex.bos.ctrl.reportone.kdrs.biz.IBizContext;

public class KDNoteHelper {

	public static IBizContext makeContext(final Context ctx) throws ConnectException {
		if (ctx == null)
			throw new ConnectException();
		return () -> ctx;
	}
}
