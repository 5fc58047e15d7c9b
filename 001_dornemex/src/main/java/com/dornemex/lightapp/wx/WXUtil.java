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
}
