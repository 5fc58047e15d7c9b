// Stand-in for the ERP host: TEA encryption of a password, keyed by the user name (MD5 of the key
// gives the 128-bit TEA key); the cipher text is hex.
package com.dornemex.bos.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CryptoTean {
	private static final int DELTA = 0x9E3779B9;

	public static String encrypt(String key, String text) throws Exception {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		int pad = 8 - data.length % 8;
		byte[] in = new byte[data.length + pad];
		System.arraycopy(data, 0, in, 0, data.length);
		for (int i = data.length; i < in.length; i++)
			in[i] = (byte) pad;
		byte[] out = crypt(key, in, true);
		StringBuilder sb = new StringBuilder();
		for (byte b : out)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public static String decrypt(String key, String hex) throws Exception {
		if (hex == null || hex.length() == 0 || hex.length() % 16 != 0 || !hex.matches("[0-9a-fA-F]+"))
			throw new IllegalArgumentException("not a CryptoTean cipher text");
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++)
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		byte[] out = crypt(key, in, false);
		int pad = out[out.length - 1];
		if (pad < 1 || pad > 8)
			throw new IllegalArgumentException("bad padding");
		return new String(out, 0, out.length - pad, StandardCharsets.UTF_8);
	}

	private static byte[] crypt(String key, byte[] in, boolean enc) throws Exception {
		ByteBuffer k = ByteBuffer.wrap(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)));
		int k0 = k.getInt(), k1 = k.getInt(), k2 = k.getInt(), k3 = k.getInt();
		ByteBuffer src = ByteBuffer.wrap(in), dst = ByteBuffer.allocate(in.length);
		while (src.hasRemaining()) {
			int v0 = src.getInt(), v1 = src.getInt();
			int sum = enc ? 0 : DELTA * 32;
			for (int i = 0; i < 32; i++) {
				if (enc) {
					sum += DELTA;
					v0 += ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >>> 5) + k1);
					v1 += ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >>> 5) + k3);
				} else {
					v1 -= ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >>> 5) + k3);
					v0 -= ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >>> 5) + k1);
					sum -= DELTA;
				}
			}
			dst.putInt(v0).putInt(v1);
		}
		return dst.array();
	}
}
