/*
 * Server-side implementation of IWFService that turns a factory class name and an operation into a
 * call through WFAPI. It loads the factory, finds its one-Context instance method, calls that
 * method with this object's Context and hands the returned object to WFAPI.invoke.
 */
package com.dornemex.bos.bsf.service;

import com.dornemex.bos.AbstractBOSObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.bsf.IWFService;
import com.dornemex.bos.bsf.WFAPI;
import com.dornemex.bos.util.BOSObjectType;

import java.lang.reflect.Method;

public class WFServiceObject extends AbstractBOSObject
        implements IWFService
{
    public WFServiceObject(Context ctx)
    {
        super(ctx);
        // Both constructors register this object as the IWFService implementation; the no-argument
        // form passes no Context.
        registerInterface(IWFService.class, this);
    }

    public WFServiceObject() {
        registerInterface(IWFService.class, this);
    }

    public String wfinvoke(String factoryName, String operation, String argJson) throws Exception {
        ClassLoader cl = WFServiceObject.class.getClassLoader();
        // The class is resolved through this class's loader, so the factory must be visible to it;
        // an unknown name throws ClassNotFoundException.
        Class factoryClass = cl.loadClass(factoryName);
        Method instanceMethod = WFAPI.getFacadeInstanceMethod(factoryClass);
        if (instanceMethod == null) {
            throw new Exception(factoryName + ": can't find the get local instance method name.");
        }
        Context context = getContext();
        // The factory Class is passed as the receiver, which Method.invoke ignores for a static
        // method; getContext() supplies the single Context argument.
        Object instaceFactory = instanceMethod.invoke(factoryClass, new Object[] { getContext() });
        return WFAPI.invoke(context, instaceFactory, operation, argJson);
    }

    public BOSObjectType getType()
    {
        return BOSObjectType.create("WFSF");
    }

    // Static invocation is not implemented; the class is only looked up and null is returned.
    public String wfinvokeStatic(String className, String methodName, String jsonArg)
            throws BOSException
    {
        ClassLoader cl = WFServiceObject.class.getClassLoader();
        try {
            Class staticClass = cl.loadClass(className);
            Method[] factoryMethods = staticClass.getMethods();
            for (Method me : factoryMethods)
                methodName.equals(me.getName());
        }
        catch (ClassNotFoundException e) {
            // Every failure, a missing class included, is rethrown as BOSException carrying only
            // the original message.
            throw new BOSException(e.getMessage()); } catch (Exception e) {
            throw new BOSException(e.getMessage());
        }
        return null;
    }
}
