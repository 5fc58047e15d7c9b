/*
 * Starts a small HTTP server whose handler parses a multipart POST and runs
 * EntResourceManager.uploadResource inside Invoker, optionally throwing afterwards. A committed
 * upload must leave the file in the eid's entResource folder, and a failing one must leave nothing
 * behind. The test also checks that the existence check does not reach outside the eid's folder
 * and that listing filters by extension.
 */
package com.dornemex.mbos.entResource;

import static org.junit.Assert.*;

import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.dispatcher.Invoker;
import com.dornemex.mbos.dispatcher.MethodInfo;
import com.dornemex.mbos.dispatcher.fileUpload.FileUploadHandler;
import com.dornemex.mbos.utils.Serve;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.fileupload.FileItem;
import org.junit.Test;

public class EntResourceManagerTest {

	/**
	 * Upload's fields are static because Invoker runs a fresh Upload with no arguments; the
	 * handler sets them just before each invoke.
	 */
	public static class Upload {
		static String eid;
		static FileItem item;
		static boolean fail;

		public void run() {
			EntResourceManager.uploadResource(eid, item);
			if (fail) throw new IllegalStateException("action failed");
		}
	}

	@Test
	public void testMultipartUploadKeptOnCommitUndoneOnRollback() throws Throwable {
		// The nanoTime eid gives each run its own resource folder.
		final String eid = "r" + System.nanoTime();
		String base = Serve.start((req, resp) -> {
			FileUploadHandler upload = new FileUploadHandler(req);
			Upload.eid = eid;
			Upload.item = upload.getFileList().get(0);
			// The fail form field chooses the outcome: yes makes run throw after the upload.
			Upload.fail = "yes".equals(upload.getFields().getString("fail"));
			MethodInfo info = new MethodInfo();
			info.method = Upload.class.getMethod("run");
			try {
				new Invoker(new Upload(), info).invoke();
			} catch (java.lang.reflect.InvocationTargetException e) {
				// The failure message becomes the response body, so a committed upload answers an
				// empty body.
				resp.getWriter().print(e.getCause().getMessage());
			}
		});
		assertEquals("", post(base, "logo.png", "no"));
		File dir = new File(Config.getInstance().getStoreDir() + "entResource/" + eid);
		assertArrayEquals("PNGDATA".getBytes(), Files.readAllBytes(new File(dir, "logo.png").toPath()));
		assertTrue(EntResourceManager.checkResourceExits("logo.png", eid));
		// A path that climbs into a sibling folder whose name starts with the eid must not count
		// as present.
		assertFalse(EntResourceManager.checkResourceExits("../" + eid + "x/logo.png", eid));

		// The failed upload of notes.txt must leave no file behind.
		assertEquals("action failed", post(base, "notes.txt", "yes"));
		assertFalse(new File(dir, "notes.txt").exists());
		// Names are listed without their extension, as in logo, and only png is present, so a
		// single entry matches.
		assertTrue(EntResourceManager.listResouce(eid, "png,jpg").toJSONString().contains("\"logo\""));
		assertEquals(1, EntResourceManager.listResouce(eid, "png").size());
	}

	static String post(String base, String name, String fail) throws Throwable {
		// The multipart body is built by hand with boundary B: a fail field, then a file part
		// holding PNGDATA under the given file name.
		String body = "--B\r\nContent-Disposition: form-data; name=\"fail\"\r\n\r\n" + fail
				+ "\r\n--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\nPNGDATA\r\n--B--\r\n";
		return new String(Serve.send(base + "/upload", "multipart/form-data; boundary=B", body.getBytes("UTF-8")));
	}
}
