package com.dornemex.lightapp.wx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.lightapp.xt.dto.XtParamsDTO;
import com.dornemex.mbos.utils.HttpsUtils;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.ConfigurationItem;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * WeChat Work sign-in: the OAuth code becomes the user id (the open id) through the WeChat Work
 * API, with corpid from the "WX" item of XTServiceConfig.xml, the secret of the app named by state,
 * and the API host in its "WxHost" property.
 */
public class WXUtil {

	public static XtParamsDTO getXtParamsDTO(HttpServletRequest httpRequest, HttpSession session, String code,
			String state) throws Exception {
		XTServiceConfig cfg = XTServiceConfig.getInstance();
		ConfigurationItem item = cfg.getConfigurationItem("WX");
		String host = item.getProperty("WxHost", "https://qyapi.weixin.qq.com");
		JSONObject token = JSON.parseObject(HttpsUtils.doGet(host + "/cgi-bin/gettoken?corpid="
				+ URLEncoder.encode(item.getProperty("corpid", ""), "UTF-8") + "&corpsecret="
				+ URLEncoder.encode(cfg.getWXSecret(state), "UTF-8")));
		JSONObject user = JSON.parseObject(HttpsUtils.doGet(host + "/cgi-bin/user/getuserinfo?access_token="
				+ URLEncoder.encode(token.getString("access_token"), "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8")));
		XtParamsDTO dto = new XtParamsDTO();
		dto.setOpenid(user.getString("UserId"));
		dto.setCode(code);
		dto.setState(state);
		return dto;
	}

	/**
	 * The WeChat Work settings of the "WX" item: corpid, API host and the secret of the address
	 * book (app "contact").
	 */
	public static String[] getWXConfig() {
		XTServiceConfig cfg = XTServiceConfig.getInstance();
		ConfigurationItem item = cfg.getConfigurationItem("WX");
		if (item == null)
			return new String[] { "", "https://qyapi.weixin.qq.com", "" };
		return new String[] { item.getProperty("corpid", ""), item.getProperty("WxHost", "https://qyapi.weixin.qq.com"),
				cfg.getWXSecret("contact") };
	}

	/** The avatar URL of each WeChat Work user id (the keys of ids), read with the given secret. */
	public static java.util.Map<String, String> getWxPic(java.util.Map<String, String> ids, String secret)
			throws Exception {
		String[] cs = getWXConfig();
		java.util.Map<String, String> pics = new java.util.HashMap<String, String>();
		JSONObject token = JSON.parseObject(read(cs[1] + "/cgi-bin/gettoken?corpid=" + URLEncoder.encode(cs[0], "UTF-8")
				+ "&corpsecret=" + URLEncoder.encode(secret == null ? "" : secret, "UTF-8")));
		for (String id : ids.keySet()) {
			if (id == null)
				continue;
			JSONObject user = JSON.parseObject(read(cs[1] + "/cgi-bin/user/get?access_token="
					+ URLEncoder.encode(token.getString("access_token"), "UTF-8") + "&userid=" + URLEncoder.encode(id, "UTF-8")));
			pics.put(id, user.getString("avatar"));
		}
		return pics;
	}

	private static String read(String url) throws java.io.IOException {
		java.io.InputStream in = new java.net.URL(url).openStream();
		try {
			return org.apache.commons.io.IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}
}
