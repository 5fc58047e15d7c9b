// Stand-in for the ERP host: the service that switches the organisation a session works in.
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.Context;

public class OrgSwitchFacadeFactory {
	public static IOrgSwitchFacade getLocalInstance(Context ctx) {
		return new OrgSwitchFacade(ctx);
	}
}
