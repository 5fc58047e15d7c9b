/*
 * Starts a local stub sign-in server with three registered app key and secret pairs, signs in as
 * demo, and checks the client platform calls against both their replies and what the server pushed
 * to the stub. outside.platform(key) reads back a pushed side effect, such as a menu's button JSON
 * or a template name, so menu and template calls are checked on both ends. The stub lives for the
 * whole class and is stopped after all tests. The template test signs in separately as wangwu.
 */
package com.dornemex.mbos.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.dingtalk.DdConfigSign;
import com.dornemex.stubs.SignInServer;

import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client platform ([api-business]): WeChat Work menus, DingTalk JSAPI, Yunzhijia flow-center templates, open windows. */
public class ClientPlatformApiTest {
	/**
	 * Passed as the first argument of every call.
	 */
	static final String V = "1.22";
	static SignInServer outside;
	static ApiClient demo;

	@BeforeClass
	public static void start() throws Exception {
		// The stub listens on port 18090 for the whole class, and each app(key, secret) pair is
		// one app that a platform call may name.
		outside = new SignInServer(18090).app("wxcorp", "wxsecret").app("dtkey", "dtsecret").app("xtapp", "xtsecret").start();
		demo = new ApiClient("demo", "demo123");
	}

	@AfterClass
	public static void stop() {
		outside.stop();
	}

	@Test
	public void weChatWorkMenu() throws Exception {
		// The secret returned for app id wxapp is the one registered with the stub, and the server
		// reports itself set up for WeChat rather than Yunzhijia.
		assertEquals("wxsecret", demo.call(V, "getWxappSecret", "wxAppid", "wxapp"));
		assertEquals("iswx", demo.call(V, "useWxOrYzj"));
		// The page address is URL-encoded twice before it is sent as appAdress.
		String address = URLEncoder.encode(URLEncoder.encode("https://mbos.example/app.do?page=flow", "UTF-8"), "UTF-8");
		String[] menu = { "wxAppId", "wxapp", "appAdress", address, "appName", "Flows", "note", "approvals" };
		// The same menu is saved twice and the stub still holds a single button, so a repeated
		// save does not add a duplicate.
		assertTrue(JSON.parseObject(demo.call(V, "saveWxMenu", menu)).getBoolean("success"));
		assertTrue(JSON.parseObject(demo.call(V, "saveWxMenu", menu)).getBoolean("success"));
		String buttons = (String) outside.platform("menu:wxapp");
		assertEquals(1, JSON.parseArray(buttons).size());
		assertTrue(buttons, buttons.contains("agentid=wxapp") && buttons.contains("\"name\":\"Flows\""));
		String other = URLEncoder.encode(URLEncoder.encode("https://mbos.example/app.do?page=todo", "UTF-8"), "UTF-8");
		// A different address and name add a second button next to Flows, and the pushed menu
		// carries scope=snsapi_base.
		assertTrue(JSON.parseObject(demo.call(V, "saveWxMenu", "wxAppId", "wxapp", "appAdress", other, "appName", "Todo", "note", "")).getBoolean("success"));
		buttons = (String) outside.platform("menu:wxapp");
		assertTrue(buttons, buttons.contains("\"name\":\"Flows\"") && buttons.contains("\"name\":\"Todo\"") && buttons.contains("scope=snsapi_base"));
		// An app id the server does not know is answered with success false.
		JSONObject missing = JSON.parseObject(demo.call(V, "saveWxMenu", "wxAppId", "nosuchapp", "appAdress", address, "appName", "x", "note", ""));
		assertFalse(missing.getBoolean("success"));
	}

	@Test
	public void dingTalkJsApiAuth() throws Exception {
		// The "#top" fragment is cut off before signing. The expected signature is
		// DdConfigSign.sign over the app's ticket, the nonce and timestamp from the reply, and the
		// address without the fragment.
		JSONObject auth = JSON.parseObject(demo.call(V, "getDingtalkJSApiAuth", "appKey", "dtkey", "url", "https://mbos.example/page.html#top"));
		assertEquals("10001", auth.getString("agentId"));
		assertEquals(DdConfigSign.sign("ticket-dtkey", auth.getString("nonceStr"), auth.getLongValue("timeStamp"), "https://mbos.example/page.html"),
				auth.getString("signature"));
		// For an unknown app key the reply has no signature field.
		assertFalse(JSON.parseObject(demo.call(V, "getDingtalkJSApiAuth", "appKey", "nokey", "url", "x")).containsKey("signature"));
	}

	@Test
	public void flowCenterTemplateAndOpenWindows() throws Exception {
		// The stub stores the template under "template:" plus mbosAppPath, "-" and bostype, here
		// "template:purchase-D3000002", with typeName as its value.
		ApiClient wangwu = new ApiClient("wangwu", "wangwu123");
		String[] params = { "bostype", "D3000002", "typeName", "Purchase", "note", "bills", "appAdress", "http://mbos.example/bill.do?x=1",
				"mbosAppPath", "purchase", "mbosAppName", "Purchase" };
		assertTrue(JSON.parseObject(wangwu.call(V, "createYZJFlowCenterModel", params)).getBoolean("success"));
		assertEquals("Purchase", outside.platform("template:purchase-D3000002"));
		// Creating the same template a second time fails, and the message mentions the flow-center
		// template.
		JSONObject again = JSON.parseObject(wangwu.call(V, "createYZJFlowCenterModel", params));
		assertFalse(again.getBoolean("success"));
		assertTrue(again.getString("msg"), again.getString("msg").contains("流程中心模板"));
		// Recording an open window returns an empty body.
		assertEquals("", demo.call(V, "updetaOpenWindows", "pagePath", "purchase/list", "ip", "10.0.0.1"));
	}
}
