// Stand-in for the ERP host: the report engine's view of the signed-in user.
package com.dornemex.bos.ctrl.reportone.kdrs.biz;

import com.dornemex.bos.Context;

public interface IBizContext {

	public Context getBosContext();
}
