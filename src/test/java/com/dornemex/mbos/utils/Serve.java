package com.dornemex.mbos.utils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/** Serves one handler (with container sessions) on 127.0.0.1; what it throws fails the caller. */
public class Serve {
	public interface Handler {
		void handle(HttpServletRequest req, HttpServletResponse resp) throws Throwable;
	}

	/**
	 * Volatile because a container thread writes it and the test thread reads it after the reply
	 * arrives.
	 */
	private static volatile Throwable failure;

	public static String start(final Handler handler) throws Exception {
		// Port 0 asks for a free port; the bound port is read from the first connector to build
		// the base URL.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				try {
					handler.handle(req, resp);
				} catch (Throwable t) {
					// Stored rather than rethrown, so send can raise the original throwable on the
					// test thread.
					failure = t;
					resp.setStatus(500);
				}
			}
		}), "/*");
		server.setHandler(ctx);
		server.start();
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** GET (body null) or POST of body; answers the response body. */
	public static byte[] send(String url, String contentType, byte[] body) throws Throwable {
		failure = null;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			c.getOutputStream().write(body);
		}
		// Reading the status waits for the reply, and by then the handler has either finished or
		// recorded its failure.
		int status = c.getResponseCode();
		// A handler failure is checked before the status, so the test sees the real assertion
		// message instead of HTTP 500.
		if (failure != null) throw failure;
		if (status >= 400) throw new AssertionError("HTTP " + status);
		return IOUtils.toByteArray(c.getInputStream());
	}
}
