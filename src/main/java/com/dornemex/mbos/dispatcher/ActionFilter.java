/*
 * Servlet filter that runs configured actions for matching request paths and hands every other
 * request to the rest of the chain. Static resources, JSP and HTML go straight through. For other
 * paths it splits the path into a package and an action, checks both against ActionConfig, binds
 * the request and response to the thread through DispatcherContext and calls Invoker.invoke. The
 * context is always cleared afterwards.
 */
package com.dornemex.mbos.dispatcher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ActionFilter implements Filter {
	private static Logger logger = Logger.getLogger(ActionFilter.class);

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		String servletPath = httpRequest.getServletPath();

		// Static assets skip the dispatcher entirely, without UTF-8 decoding or a thread context.
		if (servletPath.endsWith(".js")
				|| servletPath.endsWith(".json")
				|| servletPath.endsWith(".css")
				|| servletPath.endsWith(".map") 
				|| servletPath.endsWith(".jpg")
				|| servletPath.endsWith(".jpeg") 
				|| servletPath.endsWith(".gif")
				|| servletPath.endsWith(".bmp") 
				|| servletPath.endsWith(".png")
				|| servletPath.endsWith(".woff") 
				|| servletPath.endsWith(".woff2")) {
			filterChain.doFilter(request, response);
			return;
		}

		if (servletPath.endsWith(".jsp") || servletPath.endsWith(".html")) {
			filterChain.doFilter(httpRequest, httpResponse);
			return;
		}

		// Must run before anything reads request parameters, or the container has already decoded
		// them with its default encoding.
		httpRequest.setCharacterEncoding("UTF-8");
		try {
			// Actions read the request and response from this thread-local, which the finally
			// block removes so a pooled thread does not carry it into the next request.
			DispatcherContext.setContext(httpRequest, httpResponse);

			if (servletPath.startsWith("/"))
				servletPath = servletPath.substring(1);
			int pos = servletPath.lastIndexOf('/');
			String packageName = "";
			String action;
			// pos > 0 means a top-level path such as "list.do" maps to the "" package.
			if (pos > 0) {
				packageName = servletPath.substring(0, pos);
				action = servletPath.substring(pos + 1);
			} else
				action = servletPath;

			if (!ActionConfig.containsPackage(packageName)) {
				filterChain.doFilter(request, response);
				return;
			}

			// Without this check, the extension stripping below would turn a request such as
			// "list.bak" or "list.java" into the action "list" and run it; these paths go to the
			// chain instead.
			if (action.endsWith(".bak") || action.endsWith(".bac")
					|| action.endsWith(".old") || action.endsWith(".orig") 
					|| action.endsWith(".swp") || action.endsWith(".bz2") 
					|| action.endsWith(".7z") || action.endsWith(".temp") 
					|| action.endsWith(".save") || action.endsWith(".backup")
					|| action.endsWith(".000") || action.endsWith(".001") 
					|| action.endsWith(".002") || action.endsWith(".cs") 
					|| action.endsWith(".vb") || action.endsWith(".java") 
					|| action.endsWith(".inc") || action.endsWith(".0") 
					|| action.endsWith(".1") || action.endsWith(".2") 
					|| action.endsWith(".ar") || action.endsWith(".cbz") 
					|| action.endsWith(".lzma") 
					|| action.endsWith(".xz") 
					|| action.endsWith(".wim") 
					|| action.endsWith(".a") 
					|| action.endsWith(".include") 
					|| action.endsWith(".jspf") 
					|| action.endsWith(".jspx") 
					|| action.endsWith(".jspa") 
					|| action.endsWith(".txt") 
					|| action.endsWith(".bkp") 
					|| action.endsWith(".bkf")
					|| action.endsWith("._org")) {
				filterChain.doFilter(request, response);
				return;
			}

			if (action.indexOf(".") > 0) {
				action = action.substring(0, action.lastIndexOf('.'));
			}

			Invoker invoker = null;
			// A lookup failure is logged and then treated as an unknown action.
			try {
				invoker = ActionConfig.lookupActionInvoker(packageName, action);
			} catch (Throwable t) {
				logger.error(t);
			}
			
			if (invoker == null) {
				filterChain.doFilter(request, response);
				return;
			}

			try {
				invoker.invoke();
			} catch (Throwable e) {
				Throwable e1 = e;
				if (e1 instanceof InvocationTargetException)
					e1 = ((InvocationTargetException) e1).getTargetException();
				if (e1 instanceof RuntimeException)
					throw (RuntimeException) e1;
				if (e1 instanceof ServletException)
					throw (ServletException) e1;
				if (e1 instanceof IOException)
					throw (IOException) e1;
				throw new ServletException(e1.getMessage(), e1);
			} 
		} finally {
			DispatcherContext.clear();  
		}

	}

	public void destroy() {
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * Sets browser hardening headers, adding a one-year HSTS header only when the request scheme
	 * is https.
	 */
	public void handleSecureProblem(HttpServletRequest httpRequest, 
			HttpServletResponse httpResponse) {
		httpResponse.setHeader("X-Content-Type-Options", "nosniff");
		httpResponse.setHeader("X-XSS-Protection", "1");

		String scheme = httpRequest.getScheme();
		if ("https".equalsIgnoreCase(scheme)) {
			httpResponse.setHeader("Strict-Transport-Security", "max-age=31536000");
		}
	}

}
