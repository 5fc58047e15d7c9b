/*
 * Maps the short service keys used in request paths to the fully qualified class names of the
 * server classes that handle them. The static initializer fills classMap from the constants once,
 * when the class loads, and every field stays public, static and reassignable.
 */
package com.dornemex.mbos.remote;

import java.util.HashMap;
import java.util.Map;

public class EASInvokeConstant
{
  public static String API = "com.dornemex.mbos.apiserver.APIServer";
  public static String MANAGE = "com.dornemex.mbos.actions.ManageServer";
  public static String PORTAITIMAGE = "com.dornemex.mbos.actions.PortaitImageServer";
  public static String WORKFLOW = "com.dornemex.mbos.actions.WFImageDownLoadServer";
  public static String DOWNLOAD = "com.dornemex.mbos.actions.DownloadServer";
  public static String DATASOURCE = "com.dornemex.mbos.actions.DataSourceServer";
  public static String SQL = "com.dornemex.mbos.actions.SQLServer";
  public static String SCRIPT = "com.dornemex.mbos.actions.ScriptServer";
  public static String BSFACTION = "com.dornemex.mbos.actions.BSFServer";
  
  /**
   * Keys are the lowercase third segment of a request path, as EASInvoker reads it; for example
   * "sql" leads to the SQL class name and an unknown key yields null.
   */
  public static Map<String, String> classMap = new HashMap();
  
  static
  {
    classMap.put("api", API);
    classMap.put("manage", MANAGE);
    classMap.put("portaitimage", PORTAITIMAGE);
    classMap.put("workflow", WORKFLOW);
    classMap.put("download", DOWNLOAD);
    classMap.put("datasource", DATASOURCE);
    classMap.put("sql", SQL);
    classMap.put("script", SCRIPT);
    classMap.put("bsfaction", BSFACTION);
  }
}
