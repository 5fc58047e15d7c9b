/*
 * When an HTTP session ends, tears down the backend session whose Context is stored under
 * "XTContext". It sets up RPC for that context id, removes the session through SessionManagerUtil
 * and deletes the user-monitor entry through reflection. It then drops the batch-deal session
 * keyed by the "batchDealUser" attribute. Errors inside the try blocks are logged and not
 * rethrown.
 */
package com.dornemex.mbos.filter;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.framework.session.SessionManagerUtil;
import com.dornemex.eas.cp.eip.sso.util.LoginUtil;
import com.dornemex.mbos.session.BatchDealSession;

import java.lang.reflect.Method;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public class WebSessionListener implements HttpSessionListener {
	private static final Logger logger = Logger
			.getLogger(WebSessionListener.class);

	public void sessionCreated(HttpSessionEvent httpSessionEvent) {
	}

	public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
		HttpSession session = httpSessionEvent.getSession();
		if (session != null) {
			Context ctx = getBOSContext(session);
			if (ctx != null) {
				String sessionID = ctx.getContextID();

				// This call sits outside the try, so an exception here leaves the listener before
				// the batch-deal cleanup runs.
				LoginUtil.initRpcConfig(ctx, sessionID);
				try {
					logger.info("WebSessionListener sessionDestroyed begin.");
					SessionManagerUtil.removeSession(sessionID);

					// remove the user monitor entry via reflection
					Class clc = Class
							.forName("com.dornemex.eas.base.usermonitor.UserMonitorFactory");
					Method methed = clc.getDeclaredMethod("getRemoteInstance");
					Object object = methed.invoke(clc);
					Class aClass = object.getClass();
					Method getMethod = aClass.getMethod("innerDelete",
							new Class[] { String.class });
					getMethod.invoke(object, new Object[] { sessionID });
					logger.info("WebSessionListener sessionDestroyed success.");
				} catch (BOSException e) {
					logger.error("remove bossession exception...", e);
				} catch (Exception e) {
					// This also covers reflection failures such as a missing monitor class or
					// method.
					logger.error("exception happens...", e);
				}

			} else {
				logger.info("context is null----------WebSessionListener");
			}

			// Runs whether or not a context was found.
			removeBatchDealSession(session);
		} else {
			logger.error("httpSession is null----------WebSessionListener");
		}
	}

	private Context getBOSContext(HttpSession session) {
		Context ctx = (Context) session.getAttribute("XTContext");
		return ctx;
	}
	private void removeBatchDealSession(HttpSession session){
		try{
			// If the attribute is absent, delSession receives null; any failure is logged without
			// its stack trace.
			String openid = (String) session.getAttribute("batchDealUser");
			BatchDealSession.getInstance().delSession(openid);
		}catch (Exception e) {
			logger.error("remove BatchDealSession error");
		}
	}
}
