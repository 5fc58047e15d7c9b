package com.dornemex.mbos.ende;

import com.dornemex.mbos.utils.Base64;

/**
 * Registered in EndeFactory under Mode.BASE64. It does plain Base64 text conversion both ways.
 */
public class Base64Ende implements StringEnde {

	@Override
	public String getMode() {
		return Mode.BASE64;
	}

	@Override
	public String encode(String text) {
		return Base64.encodeString(text);
	}

	@Override
	public String decode(String text) {
		return Base64.decodeToString(text);
	}

}
