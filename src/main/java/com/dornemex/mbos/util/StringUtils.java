/*
 * String helpers for URL decoding, literal replacement, path splitting and parsing comma-separated
 * key:value text; the last three methods pass through to com.dornemex.util.StringUtils.
 */
package com.dornemex.mbos.util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StringUtils
{
	public static String decode(String str){
		if(isEmpty(str)) return str;
		// Blank strings, including all-whitespace ones, come back as given; the one-argument
		// URLDecoder.decode uses the platform default charset.
		return URLDecoder.decode(str);
	}
	public static String safeReplace(String str, String r, String replacement){
		if(replacement == null)	replacement = "";
		// An empty r would match at every position and the loop would not end, so str is returned
		// unchanged.
		if((r == null) || (r.equals(""))) return str;
		int len = r.length();
		int rlen = replacement.length();
		int from = 0;
		while(true){
			int pos = str.indexOf(r,from);
			if(pos < 0) {
				//no replacement, break and return orign string.
				return str;
			}else{
				str = str.substring(0,pos) + replacement + str.substring(pos+len);
				// Resuming after the inserted text keeps a replacement that contains r from being
				// replaced again.
				from = pos + rlen;
			}
		}
	}

	public static boolean isEmpty(String str){
		// Unlike isEmpty in com.dornemex.mbos.utils.StringUtils, the text "null" is not counted as
		// empty here.
		if((str == null) || (str.trim().equals(""))) return true;
		return false;
	}
	public static String[] spitPathName(String fullPath){
		String[] result = new String[2];
		while(fullPath.startsWith("/")){
			fullPath = fullPath.substring(1);
		}
		int pos = fullPath.lastIndexOf("/");
		if(pos < 0){
			result[0] = "";
			result[1] = fullPath;
		}else{
			result[1] = fullPath.substring(pos+1);
			result[0] = fullPath.substring(0,pos);
		}
		return result;
	}
	public static String[] split(String str,String sperator,boolean trim){
		if((str == null) || (str.trim().length() == 0)) return null;
		// sperator is a regular expression, so "." or "|" match as regex symbols unless escaped.
		String[] ret =str.split(sperator);
		
		if(trim){
			for(int i = 0; i < ret.length; i++){
				ret[i] = ret[i].trim();
			}
		}
		return ret;
	}
	public static Map strToMap(String str, boolean trim){
		Map map = new HashMap();
		String[] part = split(str,",",trim);
		if(part == null) return map;
		for(int i = 0;i < part.length;i ++){
			String[] kv = split(part[i],":",trim);
			// Pieces without exactly one ':' are skipped, for example "a:b:c" or "a".
			if((kv != null) && (kv.length == 2)){
				map.put(kv[0], kv[1]);
			}
		}
		return map;
	}
    public static String[] split(String decisions, String string) {
        return com.dornemex.util.StringUtils.split(decisions, string);
    }
	public static String trim(String opinion) {
        return com.dornemex.util.StringUtils.trim(opinion);
    }
    public static String arrayToString(Object[] objArray, String operator) {
        return com.dornemex.util.StringUtils.arrayToString(objArray, operator);
    }
}
