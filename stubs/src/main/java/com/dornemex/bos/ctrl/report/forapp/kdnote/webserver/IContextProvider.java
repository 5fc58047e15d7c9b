// Stand-in for the ERP host: gives the report engine its context for a host context.
package com.dornemex.bos.ctrl.report.forapp.kdnote.webserver;

import com.dornemex.bos.Context;
import com.dornemex.bos.ctrl.reportone.kdrs.biz.IBizContext;

public interface IContextProvider {

	public IBizContext getBizContext(Context bosCtx);
}
