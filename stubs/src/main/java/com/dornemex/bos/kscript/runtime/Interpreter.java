// Stand-in for the ERP host: the kscript interpreter. kscript is run with Rhino: the parameters are the
// script's variables, and the value of the last statement is the result (Java values unwrapped).
package com.dornemex.bos.kscript.runtime;

import com.dornemex.bos.BOSException;

import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class Interpreter {
	private boolean supportDebug;
	private boolean properyExprOwnerNullIgore;
	private boolean forBot;

	public void setSupportDebug(boolean supportDebug) {
		this.supportDebug = supportDebug;
	}

	public void setProperyExprOwnerNullIgore(boolean ignore) {
		this.properyExprOwnerNullIgore = ignore;
	}

	public void setForBot(boolean forBot) {
		this.forBot = forBot;
	}

	public Object eval(String script, Map params) throws InterpreterException, BOSException {
		if (script == null)
			throw new BOSException("no script");
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				scope.put(String.valueOf(e.getKey()), scope, Context.javaToJS(e.getValue(), scope));
			}
			Object result = cx.evaluateString(scope, script, "kscript", 1, null);
			if (result instanceof NativeJavaObject)
				return ((NativeJavaObject) result).unwrap();
			if (result instanceof Undefined)
				return null;
			return result instanceof Scriptable ? Context.toString(result) : result;
		} catch (EvaluatorException e) {
			throw new InterpreterException(e.details(), e.lineSource(), e);
		} catch (RhinoException e) {
			throw new InterpreterException(e.details(), e.lineSource(), e.getCause() == null ? e : e.getCause());
		} finally {
			Context.exit();
		}
	}
}
