// Stand-in for the ERP host: the RPC engine that reaches an object on another server of the cluster
// by class name. Here every server is this JVM: the engine creates the named class locally.
package com.dornemex.bos.rpcwrapper;

public class RPCEngineFactory {

	public static RPCEngine getEngine(String url) {
		return new RPCEngine(url);
	}

	public static class RPCEngine {
		private final String url;

		RPCEngine(String url) {
			this.url = url;
		}

		public Object createObject(String className, Class<?> type) {
			try {
				return type.cast(Class.forName(className).newInstance());
			} catch (Exception e) {
				throw new IllegalStateException("no object " + className + " at " + url, e);
			}
		}
	}
}
