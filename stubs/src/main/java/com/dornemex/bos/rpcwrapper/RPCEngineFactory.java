// Stand-in for the ERP host: RPC to a business object on another server. This host runs alone, so
// every server address is unknown.
package com.dornemex.bos.rpcwrapper;

public class RPCEngineFactory {
	public static class Engine {
		private final String url;

		Engine(String url) {
			this.url = url;
		}

		public Object createObject(String implName, Class<?> type) {
			throw new IllegalStateException("no server at " + url);
		}
	}

	public static Engine getEngine(String url) {
		return new Engine(url);
	}
}
