// Stand-in for the outside sign-in servers (Yunzhijia/XT, WeChat Work with its app menu, DingTalk,
// WeLink, KCC light app, the app-token URL) and the light-app deploy service on 127.0.0.1: it answers the calls the program makes, from the apps
// (id -> secret) and the users (code -> user id, mobile, person number) it is given at start.
// It also plays the client-platform calls: WeChat Work app settings and menus, DingTalk JSAPI tickets,
// Yunzhijia team tokens, flow-center templates and groups, and the private cloud's OAuth-signed file API and
// plain file downloads (/file/ID) over the files it is given (file:ID:TEXT).
// Run: java -cp ... com.dornemex.stubs.SignInServer 18090 app:ID:SECRET ... code:CODE:USERID[:MOBILE[:NUMBER]] ...
// It also plays the workflow side of the signed sign-in: "SignInServer crystr TEXT" prints TEXT
// encrypted with the private key of the pair in EAS_HOME/server/properties (made when missing).
package com.dornemex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class SignInServer {
	private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
	private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	// tokens stay valid across the instances of one JVM, as the program caches them per app
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Object> platform = new ConcurrentHashMap<String, Object>();
	private final Map<String, String> deployed = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public SignInServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public SignInServer app(String id, String secret) {
		secrets.put(id, secret);
		return this;
	}

	/** A code (ticket, auth code, token) that signs in user id, with the user's mobile and person number. */
	public SignInServer user(String code, String userId, String mobile, String number) {
		codes.put(code, new String[] { userId, mobile, number });
		return this;
	}

	/** A file of the private cloud and of the download URLs. */
	public SignInServer file(String id, byte[] content) {
		files.put(id, content);
		return this;
	}

	/** What the client-platform calls left: "menu:AGENTID" (buttons JSON), "agent:AGENTID" (name), "template:TYPEID", "group:ID" (name, members). */
	public Object platform(String key) {
		return platform.get(key);
	}

	/** The port it listens on (0 at construction picks a free one). */
	public int port() {
		return server.getAddress().getPort();
	}

	public SignInServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			byte[] in = read(ex.getRequestBody());
			if (in.length > 0 && in[0] == '{')
				for (Map.Entry<String, Object> e : JSON.parseObject(new String(in, "UTF-8")).entrySet())
					q.put(e.getKey(), String.valueOf(e.getValue()));
			else if (in.length > 0)
				q.putAll(params(new String(in, "UTF-8")));
			String oauth = ex.getRequestHeaders().getFirst("Authorization");
			if (oauth != null && oauth.startsWith("OAuth ")) {
				return200(ex, oauthFile("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath(), q, oauth));
				return;
			}
			String auth = first(q.get("access_token"), ex.getRequestHeaders().getFirst("x-wlk-Authorization"),
					ex.getRequestHeaders().getFirst("Authorization"));
			if (auth != null)
				auth = auth.replaceFirst("^Bearer ", "");
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/file/"))
				return200(ex, files.get(path.substring(6)));
			else
				return200(ex, answer(path, q, auth));
		} catch (Exception e) {
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** Writes a JSON answer, or raw bytes; nothing is 404. */
	private static void return200(HttpExchange ex, Object answer) throws Exception {
		byte[] out = answer instanceof byte[] ? (byte[]) answer : JSON.toJSONString(answer).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json;charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The private cloud's file API: the file of fileId when the request is signed with a known app's secret. */
	private byte[] oauthFile(String url, Map<String, String> q, String header) throws Exception {
		Map<String, String> all = new HashMap<String, String>(q);
		for (String part : header.substring(6).split(",\\s*")) {
			int i = part.indexOf('=');
			all.put(part.substring(0, i).trim(), URLDecoder.decode(part.substring(i + 2, part.length() - 1), "UTF-8"));
		}
		String given = all.remove("oauth_signature");
		all.remove("realm");
		String secret = secrets.get(String.valueOf(all.get("oauth_consumer_key")));
		if (secret == null || !com.dornemex.mbos.apiserver.impl.v116.OAuthGetFile.signature("POST", url, all, secret, null).equals(given))
			return null;
		return files.get(q.get("fileId"));
	}

	private Object answer(String path, Map<String, String> q, String auth) {
		boolean tokenOk = auth != null && tokens.containsKey(auth);
		if (path.endsWith("/mbos/auth/registerGroup")) { // deploy service: register an enterprise's ERP address
			if (q.get("eid") == null || q.get("easurl") == null)
				return map("success", "false", "msg", "eid and easurl are required");
			deployed.put(q.get("eid"), q.get("easurl"));
			return map("success", "true");
		}
		if (path.endsWith("/mbos/auth/pingEasUrl"))
			return deployed.containsKey(String.valueOf(q.get("eid"))) ? map("success", "true")
					: map("success", "false", "msg", "enterprise not registered");
		if (path.endsWith("/openauth2/api/token")) // XT health check
			return token(q.get("appid"), q.get("secret"), null, "access_token", "expires_in", null, null);
		if (path.endsWith("/openauth2/api/appAuth2")) // XT app token
			return token(q.get("appid"), q.get("secret"), "data", "access_token", "expires_in", null, null);
		if (path.endsWith("/cgi-bin/gettoken")) // WeChat Work
			return token(q.get("corpid"), q.get("corpsecret"), null, "access_token", "expires_in", "errcode", 0);
		if (path.endsWith("/api/auth/v2/tickets")) // WeLink
			return token(q.get("client_id"), q.get("client_secret"), null, "access_token", "expires_in", "code", "0");
		if (path.endsWith("/connect/getAccessToken")) // KCC light app
			return token(q.get("client_id"), q.get("client_secret"), "data", "accessToken", "expireIn", "success", true);
		if (path.endsWith("/gettoken")) // DingTalk
			return token(q.get("appkey"), q.get("appsecret"), null, "access_token", "expires_in", "errcode", 0);
		if (path.endsWith("/gateway/oauth2/token/getAccessToken")) // Yunzhijia team token
			return token(q.get("appId"), q.get("secret"), "data", "accessToken", "expireIn", "success", true);
		if (path.endsWith("/gateway/flowcenter/template/init")) { // Yunzhijia flow-center template
			if (!tokens.containsKey(String.valueOf(q.get("accessToken"))))
				return map("success", false, "error", "invalid accessToken");
			if (platform.putIfAbsent("template:" + q.get("typeId"), q.get("typeName")) != null)
				return map("success", false, "error", "template " + q.get("typeId") + " exists");
			return map("success", true);
		}
		if (path.endsWith("/gateway/group/create")) { // Yunzhijia group of known open ids
			if (!tokens.containsKey(String.valueOf(q.get("accessToken"))))
				return map("success", false, "error", "invalid accessToken");
			JSONArray members = JSON.parseArray(q.get("openIds"));
			for (Object m : members)
				if (codes.values().stream().noneMatch(u -> u[0].equals(m)))
					return map("success", false, "error", "unknown open id " + m);
			String id = UUID.randomUUID().toString();
			platform.put("group:" + id, map("name", q.get("groupName"), "members", members));
			return map("success", true, "data", map("groupId", id));
		}

		String[] user = codes.get(String.valueOf(first(q.get("ticket"), q.get("code"), q.get("token"))));
		String[] byId = null;
		for (String[] u : codes.values())
			if (u[0].equals(q.get("userid")) || u[0].equals(q.get("userId")))
				byId = u;
		if (path.endsWith("/openauth2/api/getcontext")) // XT ticket -> open id
			return user == null ? map("error", "invalid ticket") : map("openid", user[0], "eid", q.get("eid"));
		if (path.endsWith("/apptoken")) // app token -> user number
			return user == null ? map("error", "invalid token") : map("username", user[0]);
		if (!path.matches(".*/((cgi-bin|user|topapi|api|connect)/.*|get_jsapi_ticket)"))
			return null;
		if (!tokenOk)
			return map("errcode", 40014, "errmsg", "invalid access_token", "code", "40014", "message",
					"invalid access_token", "success", false, "errorCode", 40014, "description", "invalid access_token");
		if (path.endsWith("/get_jsapi_ticket")) // DingTalk JSAPI ticket of the token's app
			return map("errcode", 0, "errmsg", "ok", "ticket", "ticket-" + tokens.get(auth), "expires_in", 7200);
		if (path.endsWith("/cgi-bin/agent/set")) { // WeChat Work app settings
			platform.put("agent:" + q.get("agentid"), String.valueOf(q.get("name")));
			return map("errcode", 0, "errmsg", "ok");
		}
		if (path.endsWith("/cgi-bin/menu/get"))
			return platform.containsKey("menu:" + q.get("agentid"))
					? map("errcode", 0, "errmsg", "ok", "button", JSON.parseArray((String) platform.get("menu:" + q.get("agentid"))))
					: map("errcode", 46003, "errmsg", "menu no exist");
		if (path.endsWith("/cgi-bin/menu/create")) {
			if (!platform.containsKey("agent:" + q.get("agentid")))
				return map("errcode", 40056, "errmsg", "invalid agentid");
			platform.put("menu:" + q.get("agentid"), q.get("button"));
			return map("errcode", 0, "errmsg", "ok");
		}
		if (path.endsWith("/cgi-bin/user/getuserinfo"))
			return user == null ? map("errcode", 40029, "errmsg", "invalid code") : map("errcode", 0, "UserId", user[0]);
		if (path.endsWith("/topapi/v2/user/getuserinfo"))
			return user == null ? map("errcode", 40078, "errmsg", "invalid code")
					: map("errcode", 0, "errmsg", "ok", "result", map("userid", user[0]));
		if (path.endsWith("/topapi/v2/user/get"))
			return byId == null ? map("errcode", 60121, "errmsg", "no such user")
					: map("errcode", 0, "errmsg", "ok", "result", map("userid", byId[0], "mobile", byId[1], "unionid", "u-" + byId[0]));
		if (path.endsWith("/user/getuserinfo"))
			return user == null ? map("errcode", 40078, "errmsg", "invalid code")
					: map("errcode", 0, "errmsg", "ok", "userid", user[0]);
		if (path.endsWith("/user/get"))
			return byId == null ? map("errcode", 60121, "errmsg", "no such user")
					: map("errcode", 0, "errmsg", "ok", "userid", byId[0], "mobile", byId[1], "unionid", "u-" + byId[0]);
		if (path.endsWith("/api/auth/v2/userid"))
			return user == null ? map("code", "41001", "message", "invalid code") : map("code", "0", "message", "ok", "userId", user[0]);
		if (path.endsWith("/api/contact/v3/users"))
			return byId == null ? map("code", "47009", "message", "no such user")
					: map("code", "0", "message", "ok", "userId", byId[0], "mobileNumber", byId[1], "corpUserId", byId[2]);
		if (path.endsWith("/connect/getUserInfo"))
			return user == null ? map("success", false, "errorCode", 40029, "description", "invalid code")
					: map("success", true, "errorCode", 0, "data", map("openId", user[0]));
		return null;
	}

	/** A new access token for a known app whose secret matches, in the answer shape of each server. */
	private Object token(String id, String secret, String wrap, String tokenKey, String expiresKey, String okKey, Object ok) {
		String known = id == null ? null : secrets.get(id);
		if (known == null || !known.equals(secret))
			return map("errcode", 40001, "errmsg", "invalid credential", "code", "40001", "message", "invalid credential",
					"success", false, "description", "invalid credential");
		String token = UUID.randomUUID().toString();
		tokens.put(token, id);
		JSONObject t = map(tokenKey, token, expiresKey, "7200");
		JSONObject r = wrap == null ? t : map(wrap, t);
		if (okKey != null)
			r.put(okKey, ok);
		r.put("errmsg", "ok");
		r.put("message", "ok");
		return r;
	}

	private static JSONObject map(Object... kv) {
		JSONObject m = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String first(String... s) {
		for (String x : s)
			if (x != null)
				return x;
		return null;
	}

	private static Map<String, String> params(String query) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		if (query != null)
			for (String p : query.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** Base64 of text encrypted with the private key that pairs with mbos_rsa_pub.key. */
	public static synchronized String crystr(String text) throws Exception {
		Path dir = Paths.get(System.getProperty("EAS_HOME"), "server", "properties");
		Path pub = dir.resolve("mbos_rsa_pub.key"), pri = dir.resolve("mbos_rsa_pri.key");
		if (!Files.exists(pri) || !Files.exists(pub) || !Arrays.equals(Base64.getDecoder().decode(Files.readAllBytes(pub)),
				publicOf(Base64.getDecoder().decode(Files.readAllBytes(pri))))) { // missing, or the public key was replaced
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			KeyPair kp = g.generateKeyPair();
			Files.write(pub, Base64.getEncoder().encode(kp.getPublic().getEncoded()));
			Files.write(pri, Base64.getEncoder().encode(kp.getPrivate().getEncoded()));
		}
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Files.readAllBytes(pri)))));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes("UTF-8")));
	}

	private static byte[] publicOf(byte[] pkcs8) throws Exception {
		KeyFactory f = KeyFactory.getInstance("RSA");
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) f.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		return f.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())).getEncoded();
	}

	public static void main(String[] args) throws Exception {
		if ("crystr".equals(args[0])) {
			System.out.println(crystr(args[1]));
			return;
		}
		SignInServer s = new SignInServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] a = args[i].split(":");
			if ("app".equals(a[0]))
				s.app(a[1], a[2]);
			else if ("file".equals(a[0]))
				s.file(a[1], a[2].getBytes("UTF-8"));
			else
				s.user(a[1], a[2], a.length > 3 ? a[3] : null, a.length > 4 ? a[4] : null);
		}
		s.start();
		System.out.println("sign-in stand-in on http://127.0.0.1:" + args[0]);
	}
}
