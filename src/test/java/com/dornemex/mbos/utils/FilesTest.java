/*
 * Exercises file utilities against real local servers. ZipUtil.zip packs a directory tree, and the
 * FtpFactory client downloads single files and batches from an Apache FtpServer set up from
 * ftpconfig.properties under EAS_HOME. HttpsUtils talks to a JDK HttpsServer that uses a
 * certificate made by keytool. All files go under DIR, a fresh directory for each run, through the
 * write and read helpers.
 */
package com.dornemex.mbos.utils;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.junit.Test;

public class FilesTest {
	/**
	 * The directory is new for each run and is made absolute before it reaches the zip, FTP and
	 * keytool calls.
	 */
	static final File DIR = new File("target/files" + System.nanoTime()).getAbsoluteFile();
	/**
	 * The bytes include a zero and values above 0x7f, so a byte-for-byte match shows the content
	 * was copied unaltered.
	 */
	static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', (byte) 0xff, 0 };

	/**
	 * Creates parent directories first, so callers can name nested paths such as src/sub/p.png.
	 */
	static File write(String path, byte[] data) throws Exception {
		File f = new File(DIR, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(DIR, path).toPath());
	}

	@Test
	public void testZipReadsBack() throws Exception {
		write("src/a.txt", "text\n".getBytes());
		write("src/sub/p.png", IMAGE);
		write("src/app.bin", IMAGE);
		// Entry names are relative to src, so a.txt and sub/p.png sit at the zip root without the
		// src prefix.
		ZipUtil.zip(new File(DIR, "src").getPath(), new File(DIR, "out.zip").getPath());
		try (ZipFile zip = new ZipFile(new File(DIR, "out.zip"))) {
			assertEquals("text\n", IOUtils.toString(zip.getInputStream(zip.getEntry("a.txt")), "UTF-8"));
			assertArrayEquals(IMAGE, IOUtils.toByteArray(zip.getInputStream(zip.getEntry("sub/p.png"))));
			assertArrayEquals(IMAGE, IOUtils.toByteArray(zip.getInputStream(zip.getEntry("app.bin"))));
		}
	}

	@Test
	public void testFtpDownloads() throws Exception {
		Properties conf = new Properties();
		// The server takes its port, user name and password from ftpconfig.properties under
		// EAS_HOME, and the FtpFactory client must match them to log in.
		conf.load(new FileInputStream(System.getProperty("EAS_HOME") + "/server/properties/ftpconfig.properties"));
		write("ftp/patch/A.class", "outer".getBytes());
		// A$1.class is never named in a request, yet the batch download of A.class leaves it in
		// the target too.
		write("ftp/patch/A$1.class", "inner".getBytes());
		write("ftp/doc.txt", "doc".getBytes());
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.parseInt(conf.getProperty("port")));
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(conf.getProperty("userName"));
		user.setPassword(conf.getProperty("password"));
		user.setHomeDirectory(new File(DIR, "ftp").getPath());
		// ConcurrentLoginPermission(0, 0) sets no limit on concurrent logins.
		user.setAuthorities(Arrays.<Authority>asList(new ConcurrentLoginPermission(0, 0)));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			IFtpUtils ftp = FtpFactory.getFtpUtil();
			ftp.downloadFile("/", "doc.txt", new File(DIR, "got/doc.txt").getPath());
			assertArrayEquals("doc".getBytes(), read("got/doc.txt"));
			try {
				// A missing file surfaces as an IOException whose message starts with the server's
				// 550 reply.
				ftp.downloadFile("/", "none.txt", new File(DIR, "got/none.txt").getPath());
				fail();
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("550"));
			}
			String to = new File(DIR, "got/patch").getPath() + "/";
			// The four lists are read by index: remote directory, name, local target and a type
			// flag. With the F entry for A.class and the D entry for x, the batch answers true.
			assertTrue(ftp.BatchdownloadFile(Arrays.asList("/patch", "/patch"), Arrays.asList("A.class", "x"), Arrays.asList(to, to), Arrays.asList("F", "D")));
			assertArrayEquals("outer".getBytes(), read("got/patch/A.class"));
			assertArrayEquals("inner".getBytes(), read("got/patch/A$1.class"));
			// A missing directory or a missing file makes the batch answer false.
			assertFalse(ftp.BatchdownloadFile(Collections.singletonList("/none"), Collections.singletonList("B.class"), Collections.singletonList(to), Collections.singletonList("F")));
			assertFalse(ftp.BatchdownloadFile(Collections.singletonList("/patch"), Collections.singletonList("B.txt"), Collections.singletonList(to), Collections.singletonList("F")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void testHttpsGetAndPost() throws Exception {
		File keys = new File(DIR, "keys.jks");
		DIR.mkdirs();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore", keys.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor());
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(new FileInputStream(keys), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, which is read back to build the URL.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// Echoes the request as METHOD:body, so a GET gives "GET:" and a POST shows its body text.
		server.createContext("/", ex -> {
			byte[] out = (ex.getRequestMethod() + ":" + IOUtils.toString(ex.getRequestBody(), "UTF-8")).getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/echo";
		try {
			try {
				// No trust store property is set yet, so this certificate is not trusted and the
				// handshake must fail.
				HttpsUtils.doGet(url);
				fail("a certificate that no trusted authority signed is refused");
			} catch (javax.net.ssl.SSLException e) {
			}
			// Pointing the trust store at the generated keystore lets the same calls succeed.
			System.setProperty("javax.net.ssl.trustStore", keys.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			assertEquals("GET:", HttpsUtils.doGet(url));
			// The map is sent as the JSON text {"a":"1"}, as the echo shows.
			assertEquals("POST:{\"a\":\"1\"}", HttpsUtils.doPost(url, null, Collections.singletonMap("a", "1")));
		} finally {
			// The properties are cleared and the server stopped in finally, so later tests in this
			// JVM use the default trust store.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			server.stop(0);
		}
		try {
			// Once the server has stopped, the request fails with an IOException.
			HttpsUtils.doGet(url);
			fail("nothing listens any more");
		} catch (java.io.IOException e) {
		}
	}
}
