/*
 * Static text helpers for placeholder substitution, literal substring replacement with and without
 * case, blank checks, splitting into arrays and maps, quoting lists and masking phone or ID
 * numbers. Every replacePlaceHolder overload ends in replaceByPattern with the shared <<name>>
 * pattern. isEmpty guards the replace methods and split feeds strToMap. The compiled pattern is
 * the only shared state.
 */
package com.dornemex.mbos.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class StringUtils {

	/**
	 * Demo run with removeEmpty true and type 0: both <<abc>> tokens become !cba! and <<534_fd>>
	 * becomes hello, so it prints abdc!cba!fdfhelloffd!cba!.
	 */
	public static void main(String args[]) throws Exception {
		CharSequence str = new StringBuilder("abdc<<abc>>fdf<<534_fd>>ffd<<abc>>");
		Map<String, CharSequence> map = new HashMap<String, CharSequence>();
		map.put("abc", "!cba!");
		map.put("534_fd", "hello");
		str = StringUtils.replacePlaceHolder(str, map, true);
		System.out.println(str);
	}

	/**
	 * Group 1 captures the name between << and >>, which may hold only ASCII letters, digits and
	 * underscores; <<>> also matches, with an empty name.
	 */
	public static Pattern placeHolderPattern = Pattern.compile("<<([a-zA-Z0-9_]*)>>");

	/**
	 * Defaults removeEmpty to true, so tokens with no map entry are deleted, and ends up with type
	 * 0, so there is no HTML escaping.
	 */
	public static CharSequence replacePlaceHolder(CharSequence str, Map<String, CharSequence> map) {
		return replacePlaceHolder(str, map, true);
	}
	
	/**
	 * type 1表示将结果进行html转义
	 * @param str
	 * @param map
	 * @param type
	 * @return
	 */
	public static CharSequence replacePlaceHolder(CharSequence str, Map<String, CharSequence> map,int type) {
		// Always removes tokens that have no value; type 1 HTML-escapes each substituted value.
		return StringUtils.replaceByPattern(placeHolderPattern, str, map, true, type);
	}

	public static CharSequence replacePlaceHolder(CharSequence str, Map<String, CharSequence> map, boolean removeEmpty) {
		return StringUtils.replaceByPattern(placeHolderPattern, str, map, removeEmpty, 0);
	}
	
	public static CharSequence replacePlaceHolder(CharSequence str, Map<String, CharSequence> map, boolean removeEmpty,
			int type) {
		return StringUtils.replaceByPattern(placeHolderPattern, str, map, removeEmpty, type);
	}

	/**
	 * find() reports a token anywhere in str; the whole string does not have to match.
	 */
	public static boolean containsPlaceHolder(String str) {
		Matcher matcher = placeHolderPattern.matcher(str);
		return matcher.find();
	}
	
	/**
	 * 根据正则表达表达式去指定字符串中的某些值进行替换，<p>
	 * 比如：/$&#123;([a-zA-Z0-9_-]*)&#125;/,<br>
	 * 用一个字符串<i><code>6pmrgsb49mqi</code></i><br>
	 * 在<i><code>a${PARAM}[PARAM2]{PARAM</code></i>里面<br>
	 * 换值，替换后的新串为<i><code>a6pmrgsb49mqi[PARAM2]{PARAM</code></i>
	 * @param pattern 正则表达式
	 * @param str 需要替换的原字符串
	 * @param replaceData 用于替换的值
	 * @param removeEmpty 当原字符串中没有指定的key时是否移除这个值
	 * 由于pattern是按某个字段去替换的，所以默认是不需要替换的，即replaceData中的key为pattern
	 * 识别出来的名称，如例子中为PARAM
	 * @return 替换后的字符串
	 */
	public static CharSequence replaceByPattern(Pattern pattern, CharSequence str, 
			Map<String, CharSequence> replaceData, boolean removeEmpty,int type) {
		// With nothing to substitute and unknown tokens kept, the output equals the input, so
		// scanning is skipped; with removeEmpty true, an empty map still strips every token.
		if (replaceData.isEmpty() && !removeEmpty) {
			return str;
		}
		
		final Matcher matcher = pattern.matcher(str);
		int preIndex = 0;
		CharSequence value = null;
		String key = null;
		// When nothing matches, the same CharSequence object is returned; otherwise the result is
		// a new StringBuilder.
		boolean hasMatch = matcher.find();
		if(!hasMatch){
			return str;
		}
		

		// Text between matches is copied from preIndex, the end of the previous match; for
		// a<<x>>b<<y>>c the first match ends at 6, and the second pass copies b from 6 to 7.
		final StringBuilder strBuilder = new StringBuilder(str.length());
		do {
			key = matcher.group(1);
			int start = matcher.start(0);
			int end = matcher.end(0);
			value = replaceData.get(key);
			if(type == 1){
				// The cast requires the map's values to be Strings when type is 1; commons-lang
				// escapeHtml returns null for null, so a missing key still reaches the null branch
				// below.
				value = StringEscapeUtils.escapeHtml((String) value);
			}
			if (value == null && !removeEmpty) {// 如果没有替换值且不移除，就保留原样
				// Copying up to end rather than start carries the whole <<key>> token into the
				// output.
				strBuilder.append(str,preIndex, end);
			} else {
				// Copying only up to start drops the token; the value, if any, takes its place.
				strBuilder.append(str,preIndex, start);
				if (value != null) {
					strBuilder.append(value);
				}
			}
			preIndex = end;

		}while(matcher.find());
		// Appends the text after the last match; the builder itself is returned.
		strBuilder.append(str,preIndex, str.length());

		return strBuilder;
	}

	/**
	 * 不用特殊字符替换
	 * @param str
	 * @param r
	 * @param replacement
	 * @return
	 */
	public static String safeReplace(String str, String r, String replacement) {
		// A null replacement means deletion. from moves past the inserted text, so the replacement
		// is never re-scanned: replacing a with aa in aba gives aaba, then aabaa, and then stops.
		if(replacement == null)
			replacement = "";
		
		// isEmpty also counts whitespace-only text and the word null as empty, so such targets
		// leave str unchanged.
		if (isEmpty(r)) return str;
        int len = r.length();
        int rlen = replacement.length();
        
        int from = 0;
        int pos;
        while((pos=str.indexOf(r, from)) >= 0){
            // Rebuilds the whole string for each hit.
            str = new StringBuilder(str.substring(0, pos)).append(replacement).append(str.substring(pos + len)).toString();
            from = pos + rlen;
        }
		return str;
	}
	
	public static String safeReplaceIgoreCase(String str, String r, String replacement) {
		if(replacement == null)
			replacement = "";
		
		if (isEmpty(r)) return str;
        // Matches are found in a lowercased copy and spliced into the original at the same index.
        // The copy is rebuilt after each splice so that the next search sees the edited text.
        String lowerStr = str.toLowerCase();
        String lowerR = r.toLowerCase();
        
        int len = r.length();
        int rlen = replacement.length();
        
        int from = 0;
        int pos;
        while((pos=lowerStr.indexOf(lowerR, from)) >= 0){
            str = new StringBuilder(str.substring(0, pos)).append(replacement).append(str.substring(pos + len)).toString();
            lowerStr = str.toLowerCase();
            from = pos + rlen;
        }
		return str;
	}
	
	/**
	 * 判断是否为空
	 * @param str 字符串
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// True for null, whitespace-only text and null with optional surrounding spaces; the
		// comparison is case-sensitive, so NULL is not empty.
		if (str == null || str.trim().equals("")|| str.trim().equals("null"))
			return true;
		return false;
	}
	/**
	 * 拆分path和filename,如 com/dornemex/etm/core/AA.java 返回{"com/dornemex/etm/core","AA.java"}
	 * @param fullPath
	 * @return
	 */
	public static String[] spitPathName(String fullPath) {
		// Leading slashes are stripped first, so /a/b/c.txt gives a/b and c.txt. A name with no
		// slash gives an empty path, and a trailing slash gives an empty file name.
		String[] result = new String[2];
		while (fullPath.startsWith("/")) {
			fullPath = fullPath.substring(1);
		}
		int pos = fullPath.lastIndexOf("/");
		if (pos < 0) {
			result[0] = "";
			result[1] = fullPath;
		} else {
			result[1] = fullPath.substring(pos + 1);
			result[0] = fullPath.substring(0, pos);
		}
		return result;
	}
	
	/**
	 * 基本的split 用了正则表达式
	 * @param str
	 * @param sperator
	 * @param trim 是否需要trim
	 * @return
	 */
	public static String[] split(String str,String sperator,boolean trim){
		// Returns null, not an empty array, for null or blank input. sperator is a regular
		// expression, so . or | must be escaped. String.split drops trailing empty parts.
		if(str == null||str.trim().length()==0)
			return null;
		 String[] ret =  str.split(sperator);
		 if(trim){
			 for(int i=0;i<ret.length;i++){
				 ret[i] = ret[i].trim(); 
			 }
			 return ret;
		 }else{
			 return ret;
		 }
	}
	
	/**
	 * 字符串转换成Map
	 * @param str A:B,C:D格式
	 * @return
	 */
	public static Map strToMap(String str, boolean trim){
		// Pairs that do not split into exactly two parts are skipped; a:b:c is skipped, and so is
		// a:, because its trailing empty part is dropped. A later duplicate key overwrites an
		// earlier one, and null or blank input gives an empty map.
		HashMap map = new HashMap();
		String[] part = split(str, ",", trim);
		if (part == null) {
			return map;
		}
		for (int i = 0; i < part.length; i++) {
			String[] kv = split(part[i], ":", trim);
			if (kv != null && kv.length == 2) {
				map.put(kv[0], kv[1]);
			}
		}
		return map;
	}
	
	/**
	 * Each element goes inside single quotes, joined by commas, so {x, y} gives 'x','y'. A null
	 * element prints as null, and an empty array gives an empty builder.
	 */
	public static CharSequence arrayToString(CharSequence[] arrays){
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<arrays.length;i++){
			if(i>0){
				sb.append(",");
			}
			sb.append("'").append(arrays[i]).append("'");
		}
		return sb;
		
	}
	
	/**
	 * Same quoted, comma-joined format as arrayToString, built from a List.
	 */
	public static CharSequence ListToString(List arrays){
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<arrays.size();i++){
			if(i>0){
				sb.append(",");
			}
			sb.append("'").append(arrays.get(i)).append("'");
		}
		return sb;
	}
	
	/**
	 * 手机号码、身份证号码 等****替换方法
	 * @param str
	 * @return
	 */
	public static String replaceNumber(String str){
		String reStr = "";
		if(str != null){
			String[] strs = str.split(",");
			String regex = "(.{2})(.*)(.{3})";
			String temp = "";
			for(String part:strs){
				temp = "";
				if(!part.contains("@")){
					temp = part.replaceAll(regex, "$1******$3");
				}else{
					StringBuffer buffer = new StringBuffer(part);
					buffer.replace(1, part.indexOf("@"), "***");
					temp = buffer.toString();
				}
				if("".equals(reStr)){
					reStr = temp;
				}else{
					reStr += ","+temp;
				}
				
			}
		}
		
		return reStr;
	}
}
