package com.dornemex.mbos.core;

import com.dornemex.mbos.session.SessionDAO;
import com.dornemex.mbos.session.SessionDAOFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * The running request as the program sees it: its session store, address and paths. Set for each
 * request by ExceptionReturnFilter (begin ... end); get() is null outside a request.
 */
public class RequestContext {
	private static final ThreadLocal<RequestContext> current = new ThreadLocal<RequestContext>();

	private final HttpServletRequest request;
	private final SessionDAO sessionDAO;
	private String easContext;

	private RequestContext(HttpServletRequest request) {
		this.request = request;
		// a session the client already holds is reattached to, otherwise a new one is started
		this.sessionDAO = SessionDAOFactory.getSessionDAO(request,
				request.isRequestedSessionIdValid() ? request.getSession().getId() : null);
	}

	public static RequestContext begin(HttpServletRequest request) {
		RequestContext ctx = new RequestContext(request);
		current.set(ctx);
		return ctx;
	}

	public static void end() {
		RequestContext ctx = current.get();
		current.remove();
		if (ctx != null)
			ctx.sessionDAO.afterRequest();
	}

	public static RequestContext get() {
		return current.get();
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public SessionDAO getSessionDAO() {
		return sessionDAO;
	}

	public String getEasContext() {
		return easContext;
	}

	public void setEasContext(String easContext) {
		this.easContext = easContext;
	}

	public String getRemoteAddr() {
		return request.getRemoteAddr();
	}

	/** The eid the session is signed in to. */
	public String getEid() {
		return sessionDAO.getAttribute("eid");
	}

	public String getServletContextPath() {
		return request.getContextPath();
	}

	public String getRealPath(String path) {
		return request.getServletContext().getRealPath(path);
	}
}
