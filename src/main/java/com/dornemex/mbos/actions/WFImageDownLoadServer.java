/*
 * Returns the workflow process diagram image for one process instance as a byte array, taking its
 * input from a parameter map rather than a servlet request. A given procInstId is URL-decoded.
 * Otherwise billid resolves to the first matching instance, with the held-object query tried
 * before the business-object query. The remote encoder supplies the bytes, and a local
 * WfProcDiagramEncoder is the fallback when it throws.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.monitor.WfFacadeUtilFactory;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.log4j.Logger;

public class WFImageDownLoadServer {
	private static Logger logger = Logger
			.getLogger(WFImageDownLoadServer.class);

	/**
	 * The context argument is not used; every call returns a fresh instance.
	 */
	public static WFImageDownLoadServer getInstance(Context ctx) {
		WFImageDownLoadServer instance = new WFImageDownLoadServer();
		return instance;
	}

	public byte[] outProcessDiagram(Map map) throws IOException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();

		String procInstId = (String) map.get("procInstId");

		if (procInstId == null) {
			String billid = (String) map.get("billid");
			// billid must be present when procInstId is absent, since URLDecoder.decode throws on
			// null.
			billid = URLDecoder.decode(billid, "utf-8");
			try {
				com.dornemex.bos.workflow.ProcessInstInfo[] procs = com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory
						.createEnactService(ctx)
						.getProcessInstanceByHoldedObjectId(billid);
				if (procs.length == 0) {
					procs = com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory
							.createEnactService(ctx)
							.getAllProcessInstancesByBizobjId(billid);
				}

				// If the second query is also empty, this index throws and the catch wraps it with
				// the context.
				procInstId = procs[0].getProcInstId();
			} catch (Exception e) {
				throw new ExceptionUtils(logger).wrapMbosException(e,
						ctx);
			}
		} else {
			procInstId = URLDecoder.decode(procInstId, "utf-8");
		}

		try {
			com.dornemex.bos.workflow.monitor.IWfProcDiagramEncoderFacade encoder = WfFacadeUtilFactory
					.createRemoteWfProcDiagramEncoder();

			byte[] bs = encoder.getImage(procInstId);
			return bs;
		} catch (Exception ex) {
			try {
				com.dornemex.bos.workflow.monitor.WfProcDiagramEncoder encoder = new com.dornemex.bos.workflow.monitor.WfProcDiagramEncoder(
						procInstId, ctx);
				// The fallback encoder is built with the session context and returns the bytes
				// instead of streaming them.
				byte[] bs = encoder.getImageBytes();
				return bs;
			} catch (Exception e) {
				throw new ExceptionUtils(logger).wrapMbosException(e,
						ctx);
			}
		}

	}
}
