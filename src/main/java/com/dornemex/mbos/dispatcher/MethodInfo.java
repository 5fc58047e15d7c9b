/*
 * Describes one resolved action: class, method name, reflective Method and local flag.
 */
package com.dornemex.mbos.dispatcher;

import java.io.Serializable;
import java.lang.reflect.Method;

public class MethodInfo  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String methodName;
	public String className;
	public Method method;
    /**
     * Transient, so a deserialised copy has local false.
     */
    public transient boolean local;
    
    public String toString(){
    	return className+"."+methodName;
    }
}
