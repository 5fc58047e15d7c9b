// Stand-in for the ERP host: the organisation picker service.
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.Context;

public class NewOrgF7FacadeFactory {
	public static INewOrgF7Facade getLocalInstance(Context ctx) {
		return new NewOrgF7Facade(ctx);
	}
}
