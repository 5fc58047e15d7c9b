/*
 * Runs scripts inside a BOS transaction. execute wraps the script in an ExecuteObject and calls
 * that object's execute method through an EJB transaction proxy, at a level chosen from a mode
 * name. A helper script, javaObjects.js, is loaded once from beside this class when the class
 * loads. initShareObjects evaluates it into each script scope before the user script. Failures
 * from the proxy are unwrapped through EJBException and UndeclaredThrowableException to reach the
 * script's own MBosException where possible.
 */
package com.dornemex.mbos.script;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.transaction.EJBTransactionProxy;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

import javax.ejb.EJBException;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;

public class ScriptEngine
{
  private static Logger logger = Logger.getLogger(ScriptEngine.class);
  /**
   * Stays null when the resource is missing, and initShareObjects then skips it.
   */
  private static String javaObjectStr = null;
  static
  {
    initJavaObjectStr();
  }
  
  private static void initJavaObjectStr() {
    InputStream in = null;
    try {
      in = ScriptEngine.class.getResourceAsStream("javaObjects.js");
      if (in != null) {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        BufferedReader br = new BufferedReader(reader);
        String line = null;
        javaObjectStr = "";
        // readLine drops line endings and none are added back, so the lines are joined directly,
        // and a line ending in a // comment would comment out all the text after it.
        while ((line = br.readLine()) != null) {
          javaObjectStr += line;
        }
      }
    }
    catch (Throwable e) {}
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (Throwable e) {}
      }
    }
  }
  
  public static Object execute(Context bosCtx, String script, Object[] scriptParams)
  {
    return execute(bosCtx, script, scriptParams, null);
  }
  
  public static Object execute(Context bosCtx, String script, Object[] scriptParams, String tx)
  {
    // A null mode defaults to require.
    if (tx == null) {
      tx = "require";
    }
    ExecuteObject object = new ExecuteObject(bosCtx, script, scriptParams);
    Method method = null;
    try {
      method = ExecuteObject.class.getMethod("execute", new Class[0]);
    }
    catch (NoSuchMethodException e1) {
      e1.printStackTrace();
    }
    catch (SecurityException e1)
    {
      e1.printStackTrace();
    }
    Object[] params = new Object[0];
    






    EJBTransactionProxy txInvoker = EJBFactory.getEJBTransactionProxy(object);
    try
    {
      // map the transaction mode name to the proxy's transaction level
      int transactionLevel = -1;
      // Matching ignores case, and any unrecognized name, such as a misspelling, maps to level 4.
      if ("require".equalsIgnoreCase(tx)) {
        transactionLevel = 0;
      } else if ("requireNew".equalsIgnoreCase(tx)) {
        transactionLevel = 3;
      } else if ("support".equalsIgnoreCase(tx)) {
        transactionLevel = 1;
      } else {
        transactionLevel = 4;
      }
      // The proxy calls ExecuteObject.execute with no arguments at the chosen level and returns
      // its result.
      return txInvoker.invoke(method, params, transactionLevel);
    }
    catch (Throwable e) {
      // The script's exception normally arrives as the cause, wrapped in EJBException and possibly
      // UndeclaredThrowableException, and these layers are removed to reach it.
      Throwable t = e.getCause();
      if ((t != null) && ((t instanceof EJBException)))
      {
        t = ((EJBException)t).getCausedByException();
        if ((t instanceof UndeclaredThrowableException)) {
          t = ((UndeclaredThrowableException)t).getUndeclaredThrowable();
        }
      }
      // With no cause, or an EJBException that carries no caused-by exception, the outer throwable
      // itself is reported.
      if (t == null) {
        throw new MBosException(ErrorCode.Script_ExecuteException, e.getMessage(), e);
      }
      if ((t instanceof MBosException)) {
        throw ((MBosException)t);
      }
      throw new MBosException(ErrorCode.Script_ExecuteException, t.getMessage(), t);
    }
  }
  
  static void initShareObjects(org.mozilla.javascript.Context ctx, Scriptable scope) {
    // Does nothing when the helper script was missing or empty.
    if ((javaObjectStr != null) && (javaObjectStr.length() > 0))
      ctx.evaluateString(scope, javaObjectStr, null, 0, null);
  }
}
