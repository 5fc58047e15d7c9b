/*
 * Exercises the attachment and image-system calls for two demo bills through one ApiClient signed
 * in before the tests. Attachment content goes up double URL-encoded, and downloads are checked by
 * reading the file the server writes under EAS_HOME. A stub sign-in server stands in for the
 * private cloud only while the cloud attachment is added and downloaded. The photo test depends on
 * call order: it caches photos, deletes one, submits, then checks that a second submit is refused.
 */
package com.dornemex.mbos.apiserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.stubs.SignInServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** Attachments (add, download, delete; the private cloud's files) and bill photos in the image system ([api-business]). */
public class AttachmentImageApiTest {
	/**
	 * V is the client version sent with every call; PO2 and PO3 are the ids of the bills the
	 * attachments and photos belong to.
	 */
	static final String V = "1.22", BILL = "D3000002", PO2 = "AAAAAAAAAAAAAAAAAAAAAtMAAAI=", PO3 = "AAAAAAAAAAAAAAAAAAAAA9MAAAI=";
	static ApiClient demo;

	@BeforeClass
	public static void signIn() throws Exception {
		demo = new ApiClient("demo", "demo123");
	}

	/** Base64 of the bytes, URL-encoded twice (the calls decode it twice more than the transport does). */
	static String content(byte[] bytes) throws Exception {
		// With ApiClient's own encoding the value travels encoded three times: a Base64 '+'
		// becomes %2B, then %252B, then %25252B.
		return URLEncoder.encode(URLEncoder.encode(Base64.getEncoder().encodeToString(bytes), "UTF-8"), "UTF-8");
	}

	/** download of V118 URL-decodes the id once more. */
	static String download(String id, String... more) throws Exception {
		String[] params = new String[4 + more.length];
		// The id is encoded here as well as by ApiClient, giving the extra layer that download
		// removes.
		String[] base = { "bostype", BILL, "id", URLEncoder.encode(id, "UTF-8") };
		System.arraycopy(base, 0, params, 0, 4);
		System.arraycopy(more, 0, params, 4, more.length);
		return demo.call(V, "download", params);
	}

	static File downloaded(String id, String type) {
		// In the id, '/', '+' and '=' become '1', '2' and '3', and the type becomes the extension,
		// so the id "ab+c=" with type png maps to ab2c3.png.
		return new File(System.getProperty("EAS_HOME"), "server/deploy/eas.ear/mbos_eas.war/download/attach/" + id.replace('/', '1').replace('+', '2')
				.replace('=', '3') + "." + type);
	}

	@Test
	public void attachmentAddDownloadDelete() throws Exception {
		BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String id = demo.call(V, "addNewAttachment", "billid", PO2, "content", content(png.toByteArray()), "extname", "png", "filename", "scan", "type", "file");
		// The answer is ignored; the check is on the file that the download writes.
		download(id, "type", "png");
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(downloaded(id, "png").toPath()));
		// needscale 1 halves the image, so the 120 by 40 PNG is read back as 60 by 20.
		download(id, "type", "png", "needscale", "1");
		BufferedImage small = ImageIO.read(downloaded(id, "png"));
		assertEquals(60, small.getWidth());
		assertEquals(20, small.getHeight());
		assertTrue(demo.call(V, "hasKKfile").contains("\"hasKKfile\":\"false\""));

		// The stub serves file F1 to a client presenting consumer key ck and secret cs, on a free
		// port.
		SignInServer cloud = new SignInServer(0).app("ck", "cs").file("F1", "hello private cloud".getBytes("UTF-8")).start();
		try {
			String host = "http://127.0.0.1:" + cloud.port();
			// type getAttach has the server fetch fileId from host with those credentials instead
			// of taking inline content.
			String fromCloud = demo.call(V, "addNewAttachment", "billid", PO2, "extname", "txt", "filename", "memo", "type", "getAttach", "fileId", "F1",
					"host", host, "mid", "100001", "consumerkey", "ck", "consumersecret", "cs");
			download(fromCloud, "type", "txt");
			assertEquals("hello private cloud", new String(Files.readAllBytes(downloaded(fromCloud, "txt").toPath()), "UTF-8"));
		} finally {
			cloud.stop();
		}

		// deleteAttachment takes positional parameters: the bill id, then the attachment id.
		demo.call(V, "deleteAttachment", "parameters", "{\"param0\":\"" + PO2 + "\",\"param1\":\"" + id + "\"}");
		String gone = download(id, "type", "png");
		assertTrue(gone, gone.contains("\"success\":\"false\""));
		assertTrue(demo.call(V, "getxtattchment", "contentId", "BA-1").contains("Contract PO-001"));
		assertTrue(demo.call(V, "getxtattchment", "contentId", "DD-1").contains("Notice of price change"));
	}

	@Test
	public void photosToTheImageSystem() throws Exception {
		// Three photos are cached for PO3 and the third is deleted, so only the first two should
		// reach the image system.
		String first = demo.call(V, "addCachedImage", "boid", PO3, "filename", "a.jpg", "contentstr", content(new byte[] { 1, 2, 3 }), "extName", "jpg");
		String second = demo.call(V, "addCachedImage", "boid", PO3, "filename", "b.jpg", "contentstr", content(new byte[] { 4, 5 }), "extName", "jpg");
		String third = demo.call(V, "addCachedImage", "boid", PO3, "filename", "c.jpg", "contentstr", content(new byte[] { 6 }), "extName", "jpg");
		assertEquals(3, demo.call(V, "getAllSavedPhotoIDs", "boid", PO3).split(",").length);
		assertEquals("true", demo.call(V, "deleteSavedPhotos", "ptid", third));
		// The image state is 0 before the submit and 1 after it.
		assertEquals("0", demo.call(V, "getImageState", "boid", PO3));

		assertEquals("success", demo.call(V, "submit2ImageSys", "boid", PO3));
		// A successful submit empties the bill's saved photo list.
		assertEquals("", demo.call(V, "getAllSavedPhotoIDs", "boid", PO3));
		String viewed = demo.call(V, "viewPhotoFromImageSysByBillID", "boid", PO3);
		assertTrue(viewed, viewed.contains(first) && viewed.contains(second) && !viewed.contains(third));
		assertEquals("1", demo.call(V, "getImageState", "boid", PO3));

		// A second submit answers false, and so does submit2ImageSysNew for the deleted third
		// photo.
		assertEquals("false", demo.call(V, "submit2ImageSys", "boid", PO3));
		assertEquals("false", demo.call(V, "submit2ImageSysNew", "boid", PO3, "orgid", "", "type", "0", "imgIds", "[\"" + third + "\"]"));
		assertFalse(demo.call(V, "viewSavedPhoto", "imageNumber", "IMG-none").contains(first));
	}
}
