package com.dornemex.mbos.actions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dornemex.mbos.utils.FileUtils;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app (real web.xml) with the demo user signed in, plus /mbos/job, which runs {@link #job}
 * inside a request of that session (behind all filters) and answers its result.
 */
public class SignedIn {
	public static final String EID = "100001";
	public static volatile Callable<Object> job;
	static String base, session;

	public static synchronized void start() throws Exception {
		if (base != null)
			return;
		Server server = new Server(0);
		WebAppContext app = new WebAppContext("src/main/webapp", "/mbos");
		app.setParentLoaderPriority(true);
		app.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				resp.setContentType("text/plain;charset=UTF-8");
				FileUtils.set();
				try {
					resp.getWriter().write(String.valueOf(job.call()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					FileUtils.close();
				}
			}
		}), "/job");
		server.setHandler(app);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		String[] r = get("/mbos/?action=login&eid=" + EID + "&user=demo&password=demo123", false);
		session = r[2];
	}

	/** {status, body, JSESSIONID}; with the signed-in session when signedIn. */
	public static String[] get(String path, boolean signedIn) throws Exception {
		byte[] b = bytes(path, signedIn);
		return new String[] { "" + status, new String(b, "UTF-8"), cookie };
	}

	static int status;
	static String cookie;

	public static byte[] bytes(String path, boolean signedIn) throws Exception {
		start();
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (signedIn)
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int n; in != null && (n = in.read()) >= 0;)
			out.write(n);
		String set = c.getHeaderField("Set-Cookie");
		cookie = set != null && set.startsWith("JSESSIONID=") ? set.substring(11).split(";")[0] : null;
		return out.toByteArray();
	}

	/** Runs the job in a request of the signed-in session and answers its result as text. */
	public static String run(Callable<Object> j) throws Exception {
		job = j;
		return get("/mbos/job", true)[1];
	}
}
