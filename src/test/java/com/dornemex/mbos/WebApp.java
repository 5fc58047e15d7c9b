package com.dornemex.mbos;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app as src/main/webapp/WEB-INF/web.xml sets it up, served once per test run by Jetty on
 * a free port of 127.0.0.1 under /mbos.
 */
public class WebApp {
	private static String base;

	public static synchronized String url(String path) throws Exception {
		if (base == null) {
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			connector.setPort(0);
			server.addConnector(connector);
			WebAppContext context = new WebAppContext("src/main/webapp", "/mbos");
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			base = "http://127.0.0.1:" + connector.getLocalPort() + "/mbos";
		}
		return base + path;
	}

	/** Status code and body of a GET on the web app. */
	public static Object[] get(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		conn.setInstanceFollowRedirects(false);
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			in.close();
		}
		return new Object[] { status, out.toString("UTF-8") };
	}
}
