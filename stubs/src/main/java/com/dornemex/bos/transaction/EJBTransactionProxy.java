// Stand-in for the ERP host: runs a method of a service object as one transaction. The host database
// connections here commit each statement, so the proxy calls the method and hands on what it throws.
package com.dornemex.bos.transaction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EJBTransactionProxy {
	private final Object target;

	public EJBTransactionProxy(Object target) {
		this.target = target;
	}

	public Object invoke(Method method, Object[] params, int transactionLevel) throws Throwable {
		try {
			return method.invoke(target, params);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}
}
