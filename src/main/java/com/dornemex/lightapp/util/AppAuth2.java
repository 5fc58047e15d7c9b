package com.dornemex.lightapp.util;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "authorization" header of XT (Yunzhijia) app calls: app id, timestamp and the HMAC-SHA1 of
 * both with the app secret.
 */
public class AppAuth2 {

	public static String appAuth2Treaty(String appId, String secret) {
		return appAuth2Treaty(appId, secret, System.currentTimeMillis());
	}

	public static String appAuth2Treaty(String appId, String secret, long timestamp) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.getEncoder().encodeToString(mac.doFinal((appId + timestamp).getBytes("UTF-8")));
			return "appid=" + appId + ",timestamp=" + timestamp + ",signature=" + signature;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
