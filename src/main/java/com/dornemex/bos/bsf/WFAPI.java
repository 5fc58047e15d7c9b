/*
 * Calls a method by name on an object, with the arguments given as one JSON string and the result
 * returned as JSON text. getFacadeInstanceMethod finds the one-Context factory method that yields
 * that object, and invoke then tries each public overload of the operation, building its arguments
 * through convertParam. For this, getClass generates a bean class once per method signature, with
 * one field per parameter, and writes it under the temp directory. It then loads that class
 * through Track's shared class loader. The name mapping and Track are static and shared by all
 * callers.
 */
package com.dornemex.bos.bsf;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import java.util.Properties;
import com.dornemex.bos.bsf.type.ClassGenerator;
import com.dornemex.bos.bsf.type.FieldInfo;
import com.dornemex.bos.bsf.type.Reflect;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WFAPI
{
    static Map<String, String> localInstaceMethodNameMaping = new ConcurrentHashMap();
    private static Track track;

    // Optional mapping from factory class name to the name of its local-instance method.
    static
    {
        // EAS_HOME is read as a system property; if the file does not exist the map stays empty
        // and every factory uses getLocalInstance.
        String configPath = System.getProperty("EAS_HOME") + "/server/properties/localInstanceMethodMapping.properties";
        File f = new File(configPath);
        if (f.exists())
        {
            Properties props = new Properties();
            try (InputStream in = new BufferedInputStream(new FileInputStream(configPath)))
            {

                // Entries are copied only after load succeeds, so an unreadable file adds none;
                // both exceptions are swallowed.
                props.load(in);
                Set<String> enu = props.stringPropertyNames();
                for (String s : enu) {
                    localInstaceMethodNameMaping.put(s, props.getProperty(s));
                }
            }
            catch (FileNotFoundException e) {}
            catch (IOException e) {}
        }
        // Creating the Track instance also runs Track's static block, which builds the shared
        // class loader.
        track = new Track();
    }

    public static Method getFacadeInstanceMethod(Class<?> factoryClass)
    {
        Method[] factoryMethods = factoryClass.getMethods();

        String localInstaceMethodName = "getLocalInstance";
        // A mapping entry for this exact class name overrides the default method name.
        if (localInstaceMethodNameMaping.get(factoryClass.getName()) != null) {
            localInstaceMethodName = localInstaceMethodNameMaping.get(factoryClass.getName());
        }
        // getMethods covers public methods, inherited ones included; the first with the chosen
        // name and exactly one parameter of type Context is returned, otherwise null.
        for (Method fMethod : factoryMethods) {
            if (fMethod.getName().equals(localInstaceMethodName))
            {
                Class[] classParamTypes = fMethod.getParameterTypes();
                if (classParamTypes.length == 1) {
                    for (Class cpt : classParamTypes) {
                        if (cpt.equals(Context.class)) {
                            return fMethod;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String invoke(Context ctx, Object instaceObject, String operation, String argJson)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, BOSException, ClassNotFoundException, MalformedURLException
    {
        Class instaceClass = instaceObject.getClass();
        Method[] instaceMethods = instaceClass.getMethods();

        // getMethods has no defined order, so when several overloads share the operation name, the
        // first one whose arguments convert from argJson is the one called.
        for (Method fMethod : instaceMethods) {
            if (fMethod.getName().equals(operation))
            {
                Object[] args = null;
                try
                {
                    args = convertParam(ctx, fMethod, argJson);
                }
                catch (Exception e) {
                    // arguments do not fit this overload, try the next one
                    continue;
                }
                // Exceptions thrown by the target method itself are not caught here; they surface
                // as InvocationTargetException instead of moving on to another overload.
                return convertResult(ctx, fMethod.invoke(instaceObject, args));
            }
        }

        // Reached when no public method has that name or when argument conversion failed for every
        // overload.
        throw new BOSException("not find matched method with args:" + operation + "," + argJson);
    }

    private static String convertResult(Context ctx, Object result)
            throws BOSException
    {
        // A null result, which is also what Method.invoke returns for a void method, gives a null
        // string rather than JSON text.
        if (result == null) {
            return null;
        }
        String retStr = JSONUtils.convertObjectToJson(ctx, result, Kson.getGson());
        return retStr;
    }

    private static Object[] convertParam(Context ctx, Method method, String json)
            throws BOSException, ClassNotFoundException, MalformedURLException
    {
        Gson gson = Kson.getGson();
        Class[] paramTypes = method.getParameterTypes();
        Object[] args = new Object[paramTypes.length];

        // With no parameters the JSON is never read and an empty array is returned.
        if (paramTypes.length > 0)
        {
            FieldInfo[] fields = new FieldInfo[paramTypes.length];
            for (int i = 0; i < paramTypes.length; i++) {
                // Fields are named param0, param1 and so on, in declaration order; for foo(String,
                // int) the bean gets param0 of type String and param1 of type int.
                fields[i] = new FieldInfo("param" + i, paramTypes[i]);
            }
            // Any failure here propagates to invoke, which takes it to mean the overload does not
            // fit.
            Object values = JSONUtils.convertJsonToObject(ctx, json, TypeToken.get(getClass(fields, method)).getType(), gson);

            for (int i = 0; i < paramTypes.length; i++) {
                // Each argument is read back from the parsed bean by its generated field name, so
                // args keeps parameter order.
                args[i] = Reflect.getter(values, fields[i].getName());
            }
            return args;
        }
        return args;
    }

    // Returns a generated bean class whose fields hold the parameters of the given method.
    private static synchronized Class<?> getClass(FieldInfo[] fields, Method method)
            throws BOSException, ClassNotFoundException, MalformedURLException
    {
        StringBuffer sb = new StringBuffer();
        for (Class parmType : method.getParameterTypes()) {
            sb.append("_" + parmType.getSimpleName());
        }
        // The key names the generated class: "$", the declaring class, the method name and "_"
        // plus each parameter's simple name; com.x.Foo.bar(String, int[]) gives
        // $com_x_Foobar_String_int__ after the replacements below.
        String k = "$" + method.getDeclaringClass().getName() + method.getName() + sb.toString();
        // Replacing '.', '[' and ']' leaves a name with no package part, which matches the flat
        // file written into the loader's directory.
        k = k.replace('.', '_').replace('[', '_').replace(']', '_');
        // The method is synchronized on WFAPI, so two threads cannot generate the same class at
        // once; a known key is loaded without being regenerated.
        if (track.contains(k)) {
            return Track.getTempClassLoader().loadClass(k);
        }

        try
        {
            // The file goes into the directory that Track's loader searches, the only place these
            // names can be found.
            new ClassGenerator(new URL("file:" + Track.tempdirhome)).generateJavaBean(k, fields);
        } catch (Exception e) {
            throw new BOSException("generate operation param object error. key:" + k, e);
        }
        // The key is recorded only after the file is written, so a failed generation is retried on
        // the next call.
        track.add(k);
        return Track.getTempClassLoader().loadClass(k);
    }

    // Keeps track of generated classes and loads them from the temp directory.
    private static class Track
    {
        /**
         * Records keys generated in this JVM only; it starts empty, so after a restart each class
         * is generated again and its file rewritten.
         */
        private final Set<String> keys = new HashSet();
        private static ClassLoader loader;
        /**
         * The trailing '/' is what makes URLClassLoader treat the URL as a directory.
         */
        static final String tempdirhome = System.getProperty("java.io.tmpdir") + "/wfapi/classes/";

        static {
            if (loader == null) {
                List urls = new ArrayList();
                try {
                    urls.add(new URL("file:" + tempdirhome));
                    // The parent is WFAPI's own loader, so generated beans can refer to the
                    // parameter types it sees.
                    loader = new URLClassLoader((URL[])urls.toArray(new URL[0]), WFAPI.class.getClassLoader());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized boolean contains(String key)
        {
            return this.keys.contains(key);
        }

        synchronized void add(String key)
        {
            this.keys.add(key);
        }

        public static ClassLoader getTempClassLoader()
                throws MalformedURLException
        {
            return loader;
        }
    }
}
