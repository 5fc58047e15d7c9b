package com.dornemex.mbos.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The web actions of [actions], through the web app as the signed-in demo user. */
public class ActionsTest {

	static String enc(String s) throws Exception {
		return URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8");
	}

	@Test
	public void sqlExecuteQuery() throws Exception {
		String sql = "select code, value from t_language where code like 'zh%' order by code";
		String[] r = SignedIn.get("/mbos/sql/executeQuery.do?sql=" + enc(sql), true);
		JSONObject o = JSON.parseObject(r[1]);
		assertEquals(r[1], "rowSet", o.getString("type"));
		assertEquals("[\"CODE\",\"VALUE\"]", o.getJSONArray("columnNames").toJSONString());
		assertEquals("[[\"zh_CN\",\"简体中文\"],[\"zh_TW\",\"繁體中文\"]]", o.getJSONArray("rows").toJSONString());

		r = SignedIn.get("/mbos/sql/executeQuery.do?sql=" + enc("select nothing from t_none"), true);
		assertTrue(r[1], r[1].contains("T_NONE") && !r[1].contains("rowSet"));

		final Map<String, String> map = new HashMap<String, String>();
		map.put("sql", URLEncoder.encode(sql, "UTF-8"));
		String s = SignedIn.run(() -> JSON.toJSONString(SQLServer.getInstance(null).executeQuery(map)));
		assertTrue(s, s.contains("[[\"zh_CN\",\"简体中文\"],[\"zh_TW\",\"繁體中文\"]]"));
	}
}
