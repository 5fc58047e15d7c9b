/*
 * Runs one JavaScript string in a fresh Rhino scope. A ScriptContext built from the BOS Context
 * and the parameters is exposed there under the names context and $. The shared helper script from
 * ScriptEngine is evaluated first, then the user script. Script exceptions are unwrapped and
 * turned into an MBosException whose code depends on the underlying type. The finally block
 * releases the ScriptContext's database connection and exits the Rhino context.
 */
package com.dornemex.mbos.script;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.util.StringUtils;

import java.sql.SQLException;
import java.util.HashMap;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

public class ExecuteObject
{
  private Context bosCtx;
  private String script;
  private Object[] scriptParams;
  
  public ExecuteObject(Context bosCtx, String script, Object[] scriptParams)
  {
    this.bosCtx = bosCtx;
    this.script = script;
    this.scriptParams = scriptParams;
  }
  
  public Object execute() {
    Object result = null;
    ScriptContext sc = null;
    try {
      org.mozilla.javascript.Context ctx = org.mozilla.javascript.Context.enter();
      Scriptable scope = ctx.initStandardObjects();
      sc = new ScriptContext(this.bosCtx);
      sc.setParams(this.scriptParams);
      scope.put("context", scope, sc);
      scope.put("$", scope, sc);
      try {
        if (!StringUtils.isEmpty(this.script)) {
          // Rewrites every occurrence of easNames in the script text to mbosNames before
          // evaluation.
          this.script = this.script.replaceAll("easNames", "mbosNames");
        }
        // The helper script runs in the same scope first, so whatever it defines is available to
        // the user script.
        ScriptEngine.initShareObjects(ctx, scope);
        result = ctx.evaluateString(scope, this.script, null, 0, null);
        // a result set explicitly by the script takes precedence over the evaluated value
        if (sc.getResult() != null)
          result = sc.getResult();
      } catch (Throwable e) { Throwable e1 = e;
        // Java exceptions raised by Java code the script calls arrive wrapped in WrappedException;
        // the inner exception chooses the error code below.
        if ((e1 instanceof WrappedException)) {
          e1 = ((WrappedException)e1).getWrappedException();
        }
        else if ((e1 instanceof JavaScriptException)) {
          // A script throw statement produces a JavaScriptException carrying the thrown value. For
          // example, throw "bad input" becomes EAS_Exception with the text "bad input", and a
          // HashMap is reported by its toString. A thrown Java Throwable goes on to the type
          // checks.
          Object value = ((JavaScriptException)e1).getValue();
          if ((value instanceof NativeJavaObject)) {
            value = ((NativeJavaObject)value).unwrap();
          }
          if ((value instanceof String)) {
            BOSException e2 = new BOSException((String)value);
            throw new MBosException(ErrorCode.EAS_Exception, (String)value, e2);
          }
          if ((value instanceof HashMap)) {
            BOSException e2 = new BOSException(value.toString());
            throw new MBosException(ErrorCode.EAS_Exception, value.toString(), e2);
          }
          if ((value instanceof Throwable))
            e1 = (Throwable)value;
        }
        if ((e1 instanceof MBosException))
          throw ((MBosException)e1);
        if ((e1 instanceof SQLException)) {
          throw new MBosException(ErrorCode.SQL_Exception, "sql execption in script:" + e1.getMessage(), e1);
        }
        if ((e1 instanceof BOSException)) {
          throw new MBosException(ErrorCode.BOS_Exception, e1.getMessage(), e1);
        }
        if ((e1 instanceof EASBizException)) {
          throw new MBosException(ErrorCode.EAS_Exception, ((EASBizException)e1).getMessage(), e1);
        }
        // Anything not matched above, including Rhino's own evaluation errors, becomes
        // Script_ExecuteException with the original as its cause.
        throw new MBosException(ErrorCode.Script_ExecuteException, e1.getMessage(), e1);
      }
    } finally {
      if (sc != null) {
        // Closes any connection the script opened through getDBUtil.
        sc.release();
      }
      org.mozilla.javascript.Context.exit();
    }
    return result;
  }
}
