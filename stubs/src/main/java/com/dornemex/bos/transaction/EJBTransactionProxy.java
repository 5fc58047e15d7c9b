// Stand-in for the ERP host: runs a method of an object as an EJB call at a transaction level
// (0 require, 1 support, 3 requires new, 4 not supported). The host database commits each
// statement, so the level is not acted on; a failure of the method comes back the way the
// container gives it: an EJBException carrying it.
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
			if (t instanceof Exception)
				throw new RuntimeException(t.getMessage(), new EJBException((Exception) t));
			throw t;
		}
	}
}
