package com.dornemex.bos.json;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Constructor;

/**
 * Gson object constructor for one class: makes a new instance with its no-argument constructor
 * (which may be non-public).
 */
public class CommonConstructor<T> implements ObjectConstructor<T> {
	private final Class<T> clz;

	public CommonConstructor(Class<T> clz) {
		this.clz = clz;
	}

	public T construct() {
		try {
			Constructor<T> c = clz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new JsonIOException("can't construct " + clz.getName(), e);
		}
	}
}
