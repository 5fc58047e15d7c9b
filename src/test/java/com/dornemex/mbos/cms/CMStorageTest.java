/*
 * Runs CMStorage calls as the signed-in user of SignedIn, building a package tree under app1. It
 * then compares one concatenated string of listings, content, size, URL and duplicate errors with
 * a single expected value. It also renders the job page twice to see that the page's locale
 * property chooses the languages offered. Finally it deletes everything and checks that the folder
 * is gone. The store folder is wiped first, so a leftover app1 cannot trip the duplicate checks.
 */
package com.dornemex.mbos.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.mbos.actions.SignedIn;
import com.dornemex.mbos.factory.FactoryFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** The content store (jobs 7 and 8): files, packages, pages and the language page. */
public class CMStorageTest {
	static final String EID = SignedIn.EID;
	/**
	 * The locale property is a JSON string inside JSON, hence the escaped quotes; the assertions
	 * below expect l1 to show English, l2 zh_CN and l3 zh_TW.
	 */
	static final String PAGE = "{\"properties\":{\"locale\":\"[{\\\"l1\\\":1},{\\\"l2\\\":1}]\"}}";

	/**
	 * Lists each node's name, followed, for a package with children, by its children's names in
	 * brackets, recursively; app1 holding sub (with main) and logo.png gives [app1[sub[main],
	 * logo.png]].
	 */
	static String names(Node[] nodes) {
		List<String> l = new ArrayList<String>();
		for (Node n : nodes)
			l.add(n.getNodeMeta().getName() + (n instanceof PackageNode && ((PackageNode) n).getChildren() != null
					? names(((PackageNode) n).getChildren().toArray(new Node[0])) : ""));
		return l.toString();
	}

	@Test
	public void storeFilesPackagesAndPages() throws Exception {
		final CMStorage s = FactoryFactory.getCMStorage();
		String store = FactoryFactory.getConfig().getStoreDir() + EID + "/app1";
		org.apache.commons.io.FileUtils.deleteDirectory(new File(store));
		// The storage calls run inside SignedIn.run, and the string the lambda builds is what gets
		// compared.
		String r = SignedIn.run(() -> {
			s.addPackage(EID, "", "app1", "App", "DIR", "icon.png", "demo");
			s.addPackage(EID, "app1", "sub", "Sub", "DIR", null, null);
			s.addFile(EID, "app1/sub", "main", "Main", "PAGE", "{}");
			s.updateFile(EID, "app1/sub", "main", "Main", PAGE);
			s.uploadFile(EID, "app1", "logo.png", "Logo", "IMAGE", new ByteArrayInputStream(new byte[] { 7, 8 }));
			String failed = "";
			// Adding sub again and uploading logo.png again must both fail; their messages are
			// joined, so both error codes can be looked for.
			try {
				s.addPackage(EID, "app1", "sub", "Sub", "DIR", null, null);
			} catch (RuntimeException e) {
				failed = e.getMessage();
			}
			try {
				s.uploadFile(EID, "app1", "logo.png", "Logo", "IMAGE", new ByteArrayInputStream(new byte[] { 9 }));
			} catch (RuntimeException e) {
				failed += e.getMessage();
			}
			// In order: the children of app1/sub, the whole tree from the root, the PAGE files,
			// main's content, the logo's 2 bytes, its URL, true for the package, the two error
			// codes, and null for a missing file read with false.
			return names(s.listChildren(EID, "app1/sub")) + names(s.listChildren(EID, "/", true))
					+ names(s.getFilesByMime(EID, "app1", "PAGE")) + s.getFileContent(EID, "app1/sub", "main").trim()
					+ IOUtils.toByteArray(s.getFileInputStream(EID, "app1", "logo.png")).length
					+ s.getUrl(EID, "/app1/logo.png") + s.existsPackage(EID, "app1", "sub") + failed.contains("Storage_PackageExist")
					+ failed.contains("Storage_FileExist") + s.getFileContent(EID, "app1", "none.txt", false);
		});
		assertEquals("[main][app1[sub[main], logo.png]][main]" + PAGE + "2/mbos/store/100001/app1/logo.pngtruetruetruenull", r);

		// With l1 and l2 in the locale list, the rendered page offers English and zh_CN but not
		// zh_TW.
		String page = SignedIn.get("/mbos/job?canChangeLanguage=0&path=app1/sub&name=main&eid=" + EID, true)[1];
		assertTrue(page, page.contains("English") && page.contains("zh_CN") && !page.contains("zh_TW"));
		SignedIn.run(() -> {
			// Swapping l2 for l3 must swap zh_CN for zh_TW on the next render.
			s.updateFile(EID, "app1/sub", "main", "Main", PAGE.replace("l2", "l3"));
			return null;
		});
		page = SignedIn.get("/mbos/job?canChangeLanguage=0&path=app1/sub&name=main&eid=" + EID, true)[1];
		assertTrue(page, page.contains("zh_TW") && !page.contains("zh_CN"));

		assertTrue(new File(store + "/sub/main").isFile());
		r = SignedIn.run(() -> {
			s.deleteFile(EID, "app1/sub", "main");
			// The root package is deleted with an empty parent path.
			s.deletePackage(EID, "", "app1");
			return names(s.listChildren(EID, "")) + s.existsFile(EID, "app1/sub", "main");
		});
		assertEquals("[]false", r);
		// Deleting the package also removes its folder on disk.
		assertTrue(!new File(store).exists());
	}
}
