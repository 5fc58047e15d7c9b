/*
 * Drives the web actions through the running web app via SignedIn; several of them are also called
 * directly through their server classes with SignedIn.run and a map of parameters. Each test first
 * seeds what the action reads: rows through EJBFactory connections, files under EAS_HOME and
 * EAS_INSTANCE_HOME, a generated RSA public key, or a local Jetty server standing in for the
 * portal. Query-string values go through enc, while the maps for direct calls hold singly
 * URL-encoded text.
 */
package com.dornemex.mbos.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.dornemex.bos.framework.ejb.EJBFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.junit.Test;

/** The web actions of [actions], through the web app as the signed-in demo user. */
public class ActionsTest {

	/**
	 * Encodes twice, so '=' becomes %3D and then %253D. After the container decodes the query
	 * once, the action still sees singly encoded text, the same form the direct calls put into
	 * their maps.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8");
	}

	@Test
	public void sqlExecuteQuery() throws Exception {
		String sql = "select code, value from t_language where code like 'zh%' order by code";
		String[] r = SignedIn.get("/mbos/sql/executeQuery.do?sql=" + enc(sql), true);
		JSONObject o = JSON.parseObject(r[1]);
		assertEquals(r[1], "rowSet", o.getString("type"));
		// Column names come back in upper case, and each row is an array in column order.
		assertEquals("[\"CODE\",\"VALUE\"]", o.getJSONArray("columnNames").toJSONString());
		assertEquals("[[\"zh_CN\",\"简体中文\"],[\"zh_TW\",\"繁體中文\"]]", o.getJSONArray("rows").toJSONString());

		r = SignedIn.get("/mbos/sql/executeQuery.do?sql=" + enc("select nothing from t_none"), true);
		// A failing statement returns the database's error, which names T_NONE, instead of a row
		// set.
		assertTrue(r[1], r[1].contains("T_NONE") && !r[1].contains("rowSet"));
		// params is a JSON object keyed by the 1-based position of each ?.
		r = SignedIn.get("/mbos/sql/executeQuery.do?sql=" + enc("select code from t_language where code = ?") + "&params=" + enc("{\"1\":\"en_US\"}"), true);
		assertEquals(r[1], "[[\"en_US\"]]", JSON.parseObject(r[1]).getJSONArray("rows").toJSONString());

		final Map<String, String> map = new HashMap<String, String>();
		map.put("sql", URLEncoder.encode(sql, "UTF-8"));
		String s = SignedIn.run(() -> JSON.toJSONString(SQLServer.getInstance(null).executeQuery(map)));
		assertTrue(s, s.contains("[[\"zh_CN\",\"简体中文\"],[\"zh_TW\",\"繁體中文\"]]"));
	}

	static BufferedImage image(byte[] b) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(b));
	}

	/** Colour of the diagram's frame: green for a running process, grey for an ended one. */
	static int frame(byte[] diagram) throws Exception {
		// Masking with 0xffffff drops the alpha byte and leaves RGB for the comparison; the pixel
		// at x 10, y 40 lies on the frame.
		return image(diagram).getRGB(10, 40) & 0xffffff;
	}

	@Test
	public void photoAndProcessDiagram() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 2048 by 1024 image, stored as photo p1.
		ImageIO.write(new BufferedImage(2048, 1024, BufferedImage.TYPE_INT_RGB), "png", png);
		try (Connection cn = EJBFactory.getConnection(null)) {
			PreparedStatement ps = cn.prepareStatement("insert into T_WSSC_PHOTO values ('p1', ?)");
			ps.setBytes(1, png.toByteArray());
			ps.execute();
			cn.createStatement().execute("insert into T_WFR_PROCINST (FPROCINSTID, FPROCDEFNAME, FHOLDEDOBJECTID, FSTATE, FCREATEDTIME) values"
					+ " ('w1', 'Expense', 'b1', 'closed.completed', {ts '2026-01-01 00:00:00'}),"
					+ " ('w2', 'Expense', 'b1', 'open.running', {ts '2026-01-02 00:00:00'}),"
					+ " ('w3', 'Leave', 'b2', 'closed.completed', {ts '2026-01-03 00:00:00'})");
		}
		BufferedImage photo = image(SignedIn.bytes("/mbos/portaitimage/viewSavedPhoto.do?id=p1", true));
		// Without needscale, the stored photo comes back halved, from 2048x1024 to 1024x512,
		// keeping its aspect ratio.
		assertEquals(1024 + "x" + 512, photo.getWidth() + "x" + photo.getHeight());
		// needscale=1 shrinks it to a width of 32.
		assertEquals(32, image(SignedIn.bytes("/mbos/portaitimage/viewSavedPhoto.do?id=p1&needscale=1", true)).getWidth());
		// An unknown id returns bytes that ImageIO cannot read as an image, so read gives null.
		assertEquals(null, image(SignedIn.bytes("/mbos/portaitimage/viewSavedPhoto.do?id=none", true)));

		// b1 has a running instance w2 next to the completed w1 and gets the green frame. b2 has
		// only a completed instance and gets grey, and b9 has none and yields no image.
		assertEquals(0x00b200, frame(SignedIn.bytes("/mbos/workflow/outProcessDiagram.do?billid=b1", true)));
		assertEquals(0x808080, frame(SignedIn.bytes("/mbos/workflow/outProcessDiagram.do?billid=b2", true)));
		assertEquals(null, image(SignedIn.bytes("/mbos/workflow/outProcessDiagram.do?billid=b9", true)));

		final Map<String, String> map = new HashMap<String, String>();
		map.put("procInstId", "w1");
		map.put("id", "p1");
		// Called directly with procInstId w1, the diagram shows that completed instance, so its
		// frame is grey; the photo with id p1 is 1024 wide.
		assertEquals("0x808080 1024", SignedIn.run(() -> String.format("0x%06x ",
				frame(WFImageDownLoadServer.getInstance(null).outProcessDiagram(map)))
				+ image(PortaitImageServer.getInstance(null).viewSavedPhoto(map)).getWidth()));
	}

	/** A crystr: "time||user||sessionId" encrypted with the private key of the configured pair. */
	static String crystr(long time) throws Exception {
		// The pair is generated once per JVM. The public key goes Base64-encoded into
		// server/properties/mbos_rsa_pub.key under EAS_HOME, and the private key stays in
		// crystrKey for later calls.
		if (crystrKey == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			KeyPair pair = g.generateKeyPair();
			Files.write(Paths.get(System.getProperty("EAS_HOME"), "server/properties/mbos_rsa_pub.key"),
					Base64.encodeBase64(pair.getPublic().getEncoded()));
			crystrKey = pair.getPrivate();
		}
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, crystrKey);
		// The ciphertext is Base64-encoded and then URL-encoded once, not through enc.
		return URLEncoder.encode(Base64.encodeBase64String(c.doFinal((time + "||demo||sessionId").getBytes("UTF-8"))), "UTF-8");
	}

	static PrivateKey crystrKey;

	/**
	 * The folder that downloadFile.do and kkfileDownload.do serve files from in these tests.
	 */
	static final File ATTACH = new File(System.getProperty("EAS_HOME"), "server/deploy/eas.ear/mbos_eas.war/download/attach");

	@Test
	public void downloadLinkWithCrystr() throws Exception {
		ATTACH.mkdirs();
		Files.write(new File(ATTACH, "a.txt").toPath(), "hello".getBytes());
		String path = "/mbos/download/downloadFile.do?filename=a.txt&crystr=";
		assertEquals("hello", SignedIn.get(path + crystr(System.currentTimeMillis()), false)[1]);
		// A crystr timed 11 minutes back, 660000 ms, is refused with a 302 redirect instead of the
		// file.
		assertEquals("302", SignedIn.get(path + crystr(System.currentTimeMillis() - 11 * 60 * 1000), false)[0]);
	}

	@Test
	public void downloads() throws Exception {
		ATTACH.mkdirs();
		Files.write(new File(ATTACH, "k.txt").toPath(), "kk".getBytes());
		File logs = new File(System.getProperty("EAS_INSTANCE_HOME"), "logs");
		logs.mkdirs();
		Files.write(new File(logs, "apusic.log.0").toPath(), "log line".getBytes());
		try (Connection cn = EJBFactory.getConnection(null)) {
			cn.createStatement().execute("insert into T_CP_Document (FID, FDocEntity) values ('c1', X'646f63')");
		}
		String d = "/mbos/download/";
		assertEquals("kk", SignedIn.get(d + "kkfileDownload.do?fileName=k.txt", true)[1]);
		// A name that climbs out of the folder with ../ gets the Other_Unknow error instead of a
		// file.
		assertTrue(SignedIn.get(d + "downloadFile.do?filename=" + enc("../../x.txt"), true)[1].contains("Other_Unknow"));
		assertEquals("doc", SignedIn.get(d + "downloadxt.do?contentid=c1", true)[1]);
		// An unknown content id yields an empty body.
		assertEquals("", SignedIn.get(d + "downloadxt.do?contentid=c9", true)[1]);
		// downloadLog.do returns apusic.log.0 from the logs folder under EAS_INSTANCE_HOME.
		assertEquals("log line", SignedIn.get(d + "downloadLog.do", true)[1]);

		String bill = com.dornemex.bos.util.BOSUuid.create("13B7DE7F").toString();
		XSSFWorkbook xls = new XSSFWorkbook(new ByteArrayInputStream(SignedIn.bytes(d + "yslist.do?billid=" + enc(bill), true)));
		// Row 1 of the first sheet holds the bill id in cell 0 and demo in cell 2.
		assertEquals(bill + " demo", xls.getSheetAt(0).getRow(1).getCell(0).getStringCellValue() + " "
				+ xls.getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
		String pdf = SignedIn.get(d + "exportPdf.do?billID=b1&tdTemplateName=Tpl&dataProvider=&tdQueryPK=q1", true)[1];
		// The PDF must contain the literal (Tpl / demo / [b1]), built from the template name, demo
		// and the bill id.
		assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(Tpl / demo / [b1])"));
		pdf = SignedIn.get(d + "exportPdf.do?billID=b1&tdTemplateName=Tpl", true)[1];
		// Without dataProvider and tdQueryPK, the action still answers with a PDF.
		assertTrue(pdf, pdf.startsWith("%PDF"));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		try (Connection cn = EJBFactory.getConnection(null)) {
			PreparedStatement ps = cn.prepareStatement("insert into T_BAS_ATTACHMENT (FID, FATTACHID, FNAME, FFILE) values (?, 'att-1', 'a.png', ?)");
			ps.setString(1, com.dornemex.bos.util.BOSUuid.create("0E4B1C5F").toString());
			ps.setBytes(2, png.toByteArray());
			ps.execute();
		}
		String att = d + "download.do?bostype=X&handlername=com.dornemex.mbos.biz.handler.MbosEditHandler&id=att-1";
		// A plain download returns the stored bytes, checked by their length.
		assertEquals(png.size(), SignedIn.bytes(att, true).length);
		// needscale=1 with type=png scales the 200-wide image down to 60.
		assertEquals(60, image(SignedIn.bytes(att + "&needscale=1&type=png", true)).getWidth());
		assertEquals(null, image(SignedIn.bytes(att.replace("att-1", "att-9"), true)));

		final Map<String, String> map = new HashMap<String, String>();
		map.put("contentid", "c1");
		assertEquals("doc", SignedIn.run(() -> new String(DownloadServer.getInstance(null).downloadxt(map))));
	}

	@Test
	public void scriptInvoke() throws Exception {
		// The script gets its parameters through context: with zh and 41, it lists the zh codes
		// and returns 41 + 1 as text, 42.
		String script = "var rs = context.getDBUtil().executeQueryAsRowSet(\"select code from t_language where code like '\""
				+ " + context.getParamAsString(0) + \"%' order by code\"); var l = []; while (rs.next()) l.push(rs.getString(1));"
				+ " var m = context.newJavaMap(); m.put('codes', l.join(',')); m.put('n', String(context.getParamAsInt(1) + 1));"
				+ " context.setResult(m);";
		// Scripts travel Base64-encoded, then go through enc on the query string.
		String b64 = Base64.encodeBase64String(script.getBytes("UTF-8"));
		String[] r = SignedIn.get("/mbos/script/invoke.do?script=" + enc(b64) + "&params=" + enc("[\"zh\", \"41\"]"), true);
		assertEquals("{\"codes\":\"zh_CN,zh_TW\",\"n\":\"42\"}", r[1]);
		final Map<String, String> map = new HashMap<String, String>();
		map.put("script", URLEncoder.encode(b64, "UTF-8"));
		map.put("params", URLEncoder.encode("[\"zh_T\", \"0\"]", "UTF-8"));
		// With zh_T and 0, only zh_TW matches and n is 1.
		assertEquals("{\"codes\":\"zh_TW\",\"n\":\"1\"}", SignedIn.run(() -> ScriptServer.getInstance(null).invoke(map)));
		// A script that does not parse is answered with Script_ExecuteException.
		assertTrue(SignedIn.get("/mbos/script/invoke.do?script=" + enc(Base64.encodeBase64String("nothing(".getBytes())), true)[1].contains("Script_ExecuteException"));
	}

	@Test
	public void dataSource() throws Exception {
		String d = "/mbos/datasource/";
		JSONObject o = JSON.parseObject(SignedIn.get(d + "executeSQL.do?sql=" + enc("select X from system_range(1, 10005)"), true)[1]);
		assertEquals("rowSet", o.getString("type"));
		// system_range yields 10005 rows, but the response is cut to 10000 here.
		assertEquals(10000, o.getJSONArray("rows").size());
		assertTrue(SignedIn.get(d + "executeSQL.do?sql=" + enc("select nothing from t_none"), true)[1].contains("T_NONE"));

		String q = d + "executeQuery.do?queryPK=com.dornemex.eas.demo.app.PurchaseBillQuery&length=2&fields=%5B%22number%22%5D&option="
				+ URLEncoder.encode("{\"dynamicFilter\":\"number like 'PO-00%'\"}", "UTF-8");
		o = JSON.parseObject(SignedIn.get(q + "&start=0", true)[1]);
		// size is the total of 3 matching bills, although length=2 returns only two.
		assertEquals(3, o.getIntValue("size"));
		assertEquals("PO-001,PO-002", o.getJSONArray("list").getJSONObject(0).getString("number") + "," + o.getJSONArray("list").getJSONObject(1).getString("number"));
		// The second page passes start=2 and the uuid from the first answer.
		o = JSON.parseObject(SignedIn.get(q + "&start=2&uuid=" + o.getString("uuid"), true)[1]);
		assertEquals("PO-003", o.getJSONArray("list").getJSONObject(0).getString("number"));

		final Map<String, String> map = new HashMap<String, String>();
		map.put("sql", URLEncoder.encode("select code from t_language where code like 'zh%' order by code", "UTF-8"));
		String s = SignedIn.run(() -> JSON.toJSONString(DataSourceServer.getInstance(null).executeSQL(map)));
		assertTrue(s, s.contains("[[\"zh_CN\"],[\"zh_TW\"]]"));
	}

	/** The install package of the portal (mbosHomePage) with a war file and its version. */
	static byte[] installZip(String version) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// try-with-resources closes the zip, which writes its central directory before toByteArray
		// reads the bytes.
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) {
			z.putNextEntry(new java.util.zip.ZipEntry("mbos_eas.war/WEB-INF/version.properties"));
			z.write(("version=" + version).getBytes());
			z.putNextEntry(new java.util.zip.ZipEntry("mbos_eas.war/new.txt"));
			z.write(version.getBytes());
		}
		return b.toByteArray();
	}

	@Test
	public void manage() throws Exception {
		// A one-element array lets the anonymous handler see a zip that is swapped in later.
		final byte[][] zip = { installZip("1.10") };
		// Port 0 takes a free port, which is read back from the connector.
		Server portal = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
		portal.setHandler(new AbstractHandler() {
			public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
				resp.getOutputStream().write(zip[0]);
				base.setHandled(true);
			}
		});
		portal.start();
		try {
			ManageAction.MBOS_HOME_PAGE = "http://127.0.0.1:" + ((ServerConnector) portal.getConnectors()[0]).getLocalPort();
			File ear = new File(System.getProperty("EAS_HOME"), "server/deploy/eas.ear");
			ear.mkdirs(); // the host's deployed application folder
			// With the portal offering 1.10, checkVersion answers false; after the swap to 9.00 it
			// answers true.
			assertEquals("false", SignedIn.get("/mbos/manage/checkVersion.do", false)[1]);
			zip[0] = installZip("9.00");
			assertEquals("true", SignedIn.get("/mbos/manage/checkVersion.do", false)[1]);
			// Deleting new.txt first means that finding it afterwards, holding 9.00, shows
			// updateWar extracted the package.
			new File(ear, "mbos_eas.war/new.txt").delete();
			SignedIn.get("/mbos/manage/updateWar.do", false);
			assertEquals("9.00", new String(Files.readAllBytes(new File(ear, "mbos_eas.war/new.txt").toPath())));
			assertEquals("version=9.00", new String(Files.readAllBytes(new File(ear, "mbos_eas.war/WEB-INF/version.properties").toPath())));
		} finally {
			portal.stop();
		}
		JSONObject o = JSON.parseObject(SignedIn.get("/mbos/manage/getDataCenter.do?eid=100001&appType=YZJ", false)[1]);
		// accountId joins the eid and the database number with a hyphen.
		assertEquals(JSON.parseArray("[{\"accountId\":\"100001-mbosdemo\",\"dBNumber\":\"mbosdemo\",\"dBTitle\":\"mbosdemo 演示\",\"dBType\":3,\"sel\":\"true\"}]"),
				o.getJSONArray("result"));
		String r = SignedIn.get("/mbos/manage/getDataCenter.do?eid=", false)[1];
		// An empty eid is answered with INVALID_INPUT.
		assertTrue(r, r.contains("INVALID_INPUT"));
	}
}
