package com.dornemex.bos.bsf.type;

import com.dornemex.bos.BOSException;

/**
 * Reads a bean property through its getter (getXxx for field xxx), as ClassGenerator writes them.
 */
public class Reflect {
	public static Object getter(Object bean, String field) throws BOSException {
		String name = "get" + field.substring(0, 1).toUpperCase() + field.substring(1);
		try {
			return bean.getClass().getMethod(name).invoke(bean);
		} catch (Exception e) {
			throw new BOSException("can't read " + field + " of " + bean.getClass().getName(), e);
		}
	}
}
