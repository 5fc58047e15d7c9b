// Stand-in for the ERP host: the enactment service as the form framework reaches it.
package com.dornemex.bos.workflow.service;

import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;

public class EnactmentServiceProxy {

	public static IEnactmentService getEnacementService(Context ctx) {
		return EnactmentServiceFactory.createEnactService(ctx);
	}
}
