// Stand-in for the ERP host: runs a method of an object inside the host's transaction. The host
// database commits each statement itself, so every level runs the call as it is; a failure comes
// back, like the container's, as an EJBException holding what the call threw.
package com.dornemex.bos.transaction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;

public class EJBTransactionProxy {
	private final Object target;

	public EJBTransactionProxy(Object target) {
		this.target = target;
	}

	public Object invoke(Method method, Object[] params, int transactionLevel) throws Throwable {
		try {
			return method.invoke(target, params);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw new InvocationTargetException(new EJBException(t instanceof Exception ? (Exception) t : new Exception(t)));
		}
	}
}
