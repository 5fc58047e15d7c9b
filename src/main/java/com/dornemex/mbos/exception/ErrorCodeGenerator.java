/*
 * A command-line tool that generates a Java source file of error-code constants from two resources
 * beside this class, errorcode.json and errorcode.tpl. main reads the JSON and sorts its top-level
 * codes. For each code, parseItem fills codetpl from the code's key/message object and appends the
 * result to the static codes and initCodes strings. Those strings and a timestamp are then
 * substituted into the template, and the result is written to javaFile. codes and initCodes are
 * only ever appended to, so running main twice in one JVM would repeat every generated line.
 */
package com.dornemex.mbos.exception;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.utils.StringUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class ErrorCodeGenerator {

 /**
  * parseItem fills <<code>>, <<keys>> and <<messages>> to produce one constant declaration per
  * code.
  */
 private static String codetpl = "\tpublic static ErrorCode <<code>> = createErrorCode(\"<<code>>\",new String[]{<<keys>>},new String[]{<<messages>>});";

 /**
  * Default output path, replaced when at least two arguments are given.
  */
 private static String javaFile = "/home/kingdee/workspace/BOSCloud/src/com/dornemex/mbos/exception/ErrorCode.java";

 public static void main(String[] args) throws Exception {
  String json = getContent("errorcode.json");
  JSONObject jb = JSON.parseObject(json);
  Set<String> keySet = jb.keySet();
  ArrayList<String> list = new ArrayList<String>();
  list.addAll(keySet);
  // Sorting makes the generated order independent of the JSON key order.
  Collections.sort(list);

  Iterator<String> iter = list.iterator();
  while (iter.hasNext()) {
   String key = iter.next();
   JSONObject jbMessage = jb.getJSONObject(key);
   parseItem(key, jbMessage);
  }
  // Only args[1] is read, and args[0] is ignored here.
  if (args.length > 1) {
   javaFile = args[1];
  }

  String tpl = getContent("errorcode.tpl");
  // The accumulated strings are complete only once the loop above has finished, so this
  // substitution must come after it.
  tpl = safeReplace(tpl, "<<codes>>", codes);
  tpl = safeReplace(tpl, "<<initCodes>>", initCodes);
  tpl = safeReplace(tpl, "<<date>>", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

  writeFile(javaFile, tpl, "UTF-8");
  System.out.println("Success build java file: " + javaFile);
 }

 static String codes = "";

 static String initCodes = "\t";

 private static void parseItem(String code, JSONObject jbMessage) {
  String tpl = safeReplace(codetpl, "<<code>>", code);
  // Keys and messages are paired by index, which relies on keySet and values iterating the same
  // unchanged map in the same order; a message that is not a String makes toArray throw
  // ArrayStoreException.
  String[] keys = jbMessage.keySet().toArray(new String[0]);
  String[] messages = jbMessage.values().toArray(new String[0]);
  String str = "";
  // Builds a quoted, comma-separated list, e.g. keys zh and en give "zh","en".
  for (int i = 0; i < keys.length; i++) {
   str += "\"" + keys[i] + "\"";
   if (i < keys.length - 1) {
    str += ",";
   }
  }
  tpl = safeReplace(tpl, "<<keys>>", str);

  str = "";
  for (int i = 0; i < messages.length; i++) {
   // Backslashes are escaped before quotes, so a message a\"b becomes a\\\"b; the other order
   // would double the backslash added for each quote.
   str += "\"" + messages[i].replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
   if (i < messages.length - 1) {
    str += ",";
   }
  }
  tpl = safeReplace(tpl, "<<messages>>", str);

  codes += (tpl + "\r\n");
  // Each code adds code.toString(); with no separator, so initCodes ends up on one line, e.g. a
  // tab followed by A.toString();B.toString();.
  initCodes += (code + ".toString();");
 }

 private static String getContent(String name) throws Exception {
  // The name resolves relative to this class's package; a missing resource gives null, and the
  // reader constructor then throws NullPointerException.
  InputStream in = ErrorCodeGenerator.class.getResourceAsStream(name);
  BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
  String line = null;
  StringBuilder sb = new StringBuilder();
  while ((line = br.readLine()) != null) {
   sb.append(line);
   // Every line, including the last, ends with \n regardless of the file's original line endings.
   sb.append("\n");
  }
  in.close();
  return sb.toString();
 }

 /**
  * Replaces every occurrence; a null replacement counts as empty, and an empty pattern returns the
  * input unchanged rather than looping.
  */
 public static String safeReplace(String str, String r, String replacement) {
  if (replacement == null) {
   replacement = "";
  }
  if (StringUtils.isEmpty(r)) {
   return str;
  }
  int len = r.length();
  int rlen = replacement.length();
  int from = 0;
  while (true) {
   int pos = str.indexOf(r, from);
   if (pos < 0) {
    break;
   }
   str = str.substring(0, pos) + replacement + str.substring(pos + len);
   // Searching resumes after the inserted text, so a replacement that contains the pattern is not
   // rescanned: replacing x with xx in "xx" gives "xxxx".
   from = pos + rlen;
  }
  return str;
 }

 /**
  * True for null, empty or whitespace-only text.
  */
 public static boolean isEmpty(String str) {
  return !(str != null && !str.trim().equals(""));

 }

 /**
  * Overwrites fileName; errors from close are swallowed so they cannot hide an error from the
  * write.
  */
 public static void writeFile(String fileName, String data, String encoding) throws IOException {

  FileOutputStream output = null;
  try {
   output = new FileOutputStream(fileName);
   IOUtils.write(data, output, encoding);
  } finally {
   if (output != null) {
    try {
     output.close();
    } catch (Throwable e) {

    }
   }
  }
 }
}
