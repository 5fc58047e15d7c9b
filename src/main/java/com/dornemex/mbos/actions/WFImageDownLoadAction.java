/*
 * Streams the workflow process diagram image for one process instance to the current HTTP
 * response. The instance id comes from the procInstId parameter. Otherwise it is looked up from
 * billid, first among instances holding that object and then among all instances of that business
 * object. The image bytes come from the remote diagram encoder, and if that step throws, a local
 * WfProcDiagramEncoder writes the image straight to the response.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.Context;
import com.dornemex.mbos.dispatcher.DispatcherContext;
import com.dornemex.bos.workflow.monitor.WfFacadeUtilFactory;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WFImageDownLoadAction {
	private static Logger logger = Logger
			.getLogger(WFImageDownLoadAction.class);

	public void outProcessDiagram() throws IOException {
		// Request and response come from DispatcherContext, so this must run inside a dispatched
		// request.
		HttpServletRequest request = DispatcherContext
				.getHttpServletRequest();
		HttpServletResponse response = DispatcherContext
				.getHttpServletResponse();
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		String procInstId = request.getParameter("procInstId");
		Context ctx = sessionInfo.getContext();
		if (procInstId == null) {
			String billid = request.getParameter("billid");
			// billid must be present when procInstId is absent, since URLDecoder.decode throws on
			// null.
			billid = URLDecoder.decode(billid, "utf-8");
			try {
				com.dornemex.bos.workflow.ProcessInstInfo[] procs = com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory
						.createEnactService(ctx)
						.getProcessInstanceByHoldedObjectId(billid);
				// An empty result from the held-object query falls back to the business-object
				// query; if both are empty, procs[0] throws and the catch below wraps it.
				if (procs.length == 0) {
					procs = com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory
							.createEnactService(ctx)
							.getAllProcessInstancesByBizobjId(billid);
				}
				// When several instances match, only the first one is drawn.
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
			// The remote encoder's bytes are buffered whole and then copied to the response stream
			// in one writeTo call.
			byte[] bs = encoder.getImage(procInstId);
			ByteArrayOutputStream bis = null;
			bis = new ByteArrayOutputStream();
			bis.write(bs);
			bis.writeTo(response.getOutputStream());
			bis.close();
		} catch (Exception ex) {
			try {
				// Any exception from the remote path switches to rendering in this process with
				// the session context.
				com.dornemex.bos.workflow.monitor.WfProcDiagramEncoder encoder = new com.dornemex.bos.workflow.monitor.WfProcDiagramEncoder(
						procInstId, ctx);
				encoder.outputImage(response.getOutputStream(), true);
			} catch (Exception e) {
				throw new ExceptionUtils(logger).wrapMbosException(e,
						ctx);
			}
		}
	}

}
