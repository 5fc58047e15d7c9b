/*
 * Named variables with a display alias, whose values subclasses compute from a Context. The static
 * execute methods look names up in VariableFactory's registry and evaluate them.
 */
package com.dornemex.mbos.variable;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import org.apache.log4j.Logger;

public abstract class Variable {
	
	private String name;
	private String alias;
	private static Logger logger = Logger.getLogger(Variable.class);

	
	public Variable(String name, String alias) {
		super();
		this.name = name;
		this.alias = alias;
	}
	public String getName() {
		return name;
	}
	public String getAlias() {
		return alias;
	}
	
	/**
	 * Each subclass computes its value from the caller's Context.
	 */
	public abstract Object execute(Context ctx) throws EASBizException, BOSException;

    public static Object execute(Context ctx,String name) throws EASBizException, BOSException {
    	Variable variable = VariableFactory.get(name);
    	// An unregistered name is an error, unlike a failure during evaluation.
    	if(variable == null) {
    		throw new MBosException(ErrorCode.Variable_NotFound,name,(Throwable)null);
    	}
    	Object obj = null;
		// Evaluation errors are logged and swallowed, so a failing variable yields null.
		try {
			obj = variable.execute(ctx);
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
    	return obj;
    }
    public static Object[] execute(Context ctx,String[] names) throws EASBizException, BOSException {
    	// Results line up with names by index, and an entry is null where evaluation failed.
    	Object[] result = new Object[names.length];
    	 for(int i=0;i<names.length;i++) {
    		 result[i] = Variable.execute(ctx, names[i]);
    	 }
    	return result;
    }
}
