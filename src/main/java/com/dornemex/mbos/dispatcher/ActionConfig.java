/*
 * Maps request paths to action methods using an XML configuration that is read once, when the
 * class is first initialised. The file named by the "ActionConfigFile" system property is used if
 * it exists; otherwise "/actionconfig.xml" is loaded from the classpath. Loading fills packageMap
 * (package name to Package, which maps action names to MethodInfo) and objectMap (one shared
 * instance per action class name). After that the maps are only read: lookupActionInvoker pairs a
 * MethodInfo with the shared instance of its class. Load errors are logged, so the maps can end up
 * partly filled or empty.
 */
package com.dornemex.mbos.dispatcher;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActionConfig {
	private static Logger logger = Logger.getLogger(ActionConfig.class);
	/**
	 * Set to true even when loading fails, so a broken configuration is never retried and lookups
	 * simply find nothing.
	 */
	private static boolean loaded = false;
	private static HashMap<String, Package> packageMap = new HashMap<String, Package>();
	private static HashMap<String, Object> objectMap = new HashMap<String, Object>();

	static {
		staticLoad();
	}

	/**
	 * Synchronized so that concurrent callers cannot load twice; the static initializer already
	 * calls this once.
	 */
	synchronized static void staticLoad() {
		if (loaded)
			return;

		try {
			load();
		} catch (Exception e) {
			logger.error("Can't not load configuration", e);
		}
		loaded = true;
	}

	private static void load() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved when reading the configuration
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = null;
		String file = System.getProperty("ActionConfigFile"); //$NON-NLS-1$
		// An explicit file wins only if it exists; an unset or missing path falls back to the
		// classpath resource.
		if (file != null && new File(file).exists()) {
			document = builder.parse(new File(file));
		} else {
			InputStream in = null;
			try {
				in = ActionConfig.class
						.getResourceAsStream("/actionconfig.xml");
				document = builder.parse(in);
			} catch (Throwable t) {
				logger.error("can't found actionconfig.xml");
				return;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}

		// If no "root" element exists, item(0) is null and the next line throws; staticLoad
		// catches and logs this.
		Element root = (Element) document.getElementsByTagName("root").item(0);
		// getElementsByTagName matches descendants at any depth, so nested package elements are
		// registered too.
		NodeList list = root.getElementsByTagName("package");
		for (int i = 0; i < list.getLength(); i++) {
			Element ele = (Element) list.item(i);
			parsePackage(ele);
		}
	}

	private static void parsePackage(Element ele) {

		String name = ele.getAttribute("name");
		if (name == null) {
			name = "";
		}

		Package p = new Package();
		name=name.replace('\\', '/');
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		p.name = name;

		String cls = ele.getAttribute("class");
		p.cls = cls;
		// parseBoolean is true only for "true" in any letter case; a missing attribute yields
		// false.
		p.local = Boolean.parseBoolean(ele.getAttribute("local"));
		// A later package with the same normalised name replaces the earlier one.
		packageMap.put(name, p);

		NodeList list = ele.getElementsByTagName("action");
		for (int i = 0; i < list.getLength(); i++) {
			Element child = (Element) list.item(i);
			parseAction(child, p);
		}
	}

	private static void parseAction(Element child, Package p) {
		String actionName = child.getAttribute("name");
		String actionMethod = child.getAttribute("method");
		String actionClass = child.getAttribute("class");
		boolean local = Boolean.parseBoolean(child.getAttribute("local"));

		// Missing class or method attributes fall back to the package class and to the action
		// name.
		if (actionClass == null || actionClass.length() == 0) {
			actionClass = p.cls;
		}
		if (actionMethod == null || actionMethod.length() == 0) {
			actionMethod = actionName;
		}
		
		try {
			Class clazz = Class.forName(actionClass);
			Method method = null;
			try{
				// A public (request, response) method is preferred; only if it is not found is a
				// public no-arg method tried. If neither exists, the second getMethod throws and
				// the action is skipped.
				method = clazz.getMethod(actionMethod, HttpServletRequest.class,
						HttpServletResponse.class);
			}catch(Throwable t){
				if (t.getCause() != null)
			    	System.out.print(t.getCause().getMessage());
			}
			if (method == null)
				method = clazz.getMethod(actionMethod);

			// A new instance is created for every action, but objectMap keeps only the last one
			// per class name, so all actions of a class share that instance at lookup time.
			Object instance = clazz.newInstance(); 
			objectMap.put(actionClass, instance);

			MethodInfo methodInfo = new MethodInfo();
			methodInfo.className = actionClass;
			methodInfo.methodName = actionMethod;
			methodInfo.method = method;
			// An action is local if either it or its package says so.
			methodInfo.local = local || p.local;
			p.actionMap.put(actionName, methodInfo);

		} catch (Throwable e) {
			// actions that cannot be resolved are skipped
			logger.error("Can't load action " + actionName + " of package " + p.name, e);
		}
	}

	public static boolean containsPackage(String _package) {
		return packageMap.containsKey(_package);
	}

	/**
	 * Builds a fresh Invoker on each call, or returns null when the package or the action is
	 * unknown.
	 */
	public static Invoker lookupActionInvoker(String _package, String action) {
		Package p = packageMap.get(_package);
		if (p != null) {
			MethodInfo info = p.actionMap.get(action);
			if (info == null)  
				return null;
			Object object = objectMap.get(info.className);

			Invoker invoker = new Invoker(object, info);
			return invoker;
		}
		return null;
	}

	public static Invoker lookupActionInvoker(String servletPath) {
		if (servletPath.startsWith("/"))
			;
		servletPath = servletPath.substring(1);
		// The last slash separates package from action, e.g. "/admin/user/list.do" gives package
		// "admin/user" and action "list.do"; without a slash after the first character, the
		// package is "".
		int pos = servletPath.lastIndexOf('/');
		String packageName = "";
		String action;
		if (pos > 0) {
			packageName = servletPath.substring(0, pos);
			action = servletPath.substring(pos + 1);
		} else
			action = servletPath;

		if (!containsPackage(packageName))
			return null;

		// Drops only the last extension and leaves names that start with a dot unchanged, e.g.
		// "list.do" becomes "list" and "a.b.c" becomes "a.b".
		if (action.indexOf(".") > 0) {
			action = action.substring(0, action.lastIndexOf('.'));
		}

		return lookupActionInvoker(packageName, action);
	}

	private static class Package {
		String name;
		String cls;
		boolean local;
		Map<String, MethodInfo> actionMap = new HashMap<String, MethodInfo>();
	}

}
