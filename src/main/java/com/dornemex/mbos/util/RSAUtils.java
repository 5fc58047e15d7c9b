package com.dornemex.mbos.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA for the signed sign-in strings (crystr) and the enterprise signatures. The public key that
 * opens crystr is the Base64 X.509 key in EAS_HOME/server/properties/mbos_rsa_pub.key.
 */
public class RSAUtils {
	private static final String PUBLIC_KEY_FILE = "mbos_rsa_pub.key";

	/** The configured public key, or null when none is configured. */
	public static Key getPubKey() {
		try {
			File f = new File(System.getProperty("EAS_HOME") + "/server/properties/" + PUBLIC_KEY_FILE);
			byte[] der = Base64.decodeBase64(new String(Files.readAllBytes(f.toPath()), "UTF-8").trim());
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		} catch (Exception e) {
			return null;
		}
	}

	/** Decrypts data encrypted block by block with the other key of the pair. */
	public static byte[] deEncrypt(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block)
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		return out.toByteArray();
	}

	/** Private key from the bytes of its Base64 PKCS#8 text. */
	public static PrivateKey restorePrivateKey(byte[] keyText) throws Exception {
		byte[] der = Base64.decodeBase64(new String(keyText, "UTF-8").trim());
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	public static byte[] sign(byte[] data, PrivateKey key) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key);
		s.update(data);
		return s.sign();
	}
}
