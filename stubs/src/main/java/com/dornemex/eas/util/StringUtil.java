// Stand-in for the ERP host: string helpers; split cuts at a literal separator (an empty text gives one
// empty part).
package com.dornemex.eas.util;

public class StringUtil {
	public static String[] split(String text, String separator) {
		return text.split(java.util.regex.Pattern.quote(separator), -1);
	}
}
