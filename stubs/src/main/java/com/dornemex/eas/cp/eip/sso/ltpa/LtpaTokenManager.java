// Stand-in for the ERP host: issues and checks LTPA tokens, "user|expiry|HMAC-SHA256" in Base64,
// signed with a key made when the host starts.
package com.dornemex.eas.cp.eip.sso.ltpa;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LtpaTokenManager {
	private static final LtpaConfig defaultConfig;
	static {
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		defaultConfig = new LtpaConfig(key, 30 * 60 * 1000L);
	}

	public static LtpaConfig getDefaultLtpaConfig() {
		return defaultConfig;
	}

	public static LtpaToken generate(String user, LtpaConfig config) throws Exception {
		String body = user + "|" + (System.currentTimeMillis() + config.getLifetimeMillis());
		String token = body + "|" + sign(body, config);
		return new LtpaToken(Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
	}

	/** True when the token is well formed, signed with the default key, unexpired and for this user. */
	public static boolean verify(String tokenStr, String user) {
		try {
			String token = new String(Base64.getDecoder().decode(tokenStr), StandardCharsets.UTF_8);
			int last = token.lastIndexOf('|');
			String body = token.substring(0, last);
			int first = body.lastIndexOf('|');
			return MessageDigest.isEqual(sign(body, defaultConfig).getBytes(StandardCharsets.UTF_8),
					token.substring(last + 1).getBytes(StandardCharsets.UTF_8))
					&& body.substring(0, first).equals(user)
					&& Long.parseLong(body.substring(first + 1)) > System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}

	private static String sign(String body, LtpaConfig config) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(config.getKey(), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
	}
}
