/*
 * Declares a service that runs a named operation, either on an object obtained from a factory
 * class or as a static method, with JSON text in and out.
 */
package com.dornemex.bos.bsf;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.IBOSObject;

public abstract interface IWFService
        extends IBOSObject
{
    public abstract String wfinvoke(String factoryName, String operation, String argJson)
            throws Exception;

    public abstract String wfinvokeStatic(String className, String methodName, String jsonArg)
            throws BOSException;
}
