package com.dornemex.mbos.ende;

import java.util.HashMap;

public class EndeFactory {
	private static HashMap<String,StringEnde> stringMap = new HashMap<String,StringEnde>();
	static {
		stringMap.put(Mode.SQL_REPLACE1, new SQLReplace1Ende());
		stringMap.put(Mode.BASE64, new Base64Ende());
	}
	
	/**
	 * Returns null for a mode that is not registered. Instances are shared by all callers.
	 */
	public static StringEnde getStringEnde(String mode) {
		return stringMap.get(mode);
	}
}
