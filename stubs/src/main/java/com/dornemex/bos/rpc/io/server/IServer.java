// Stand-in for the ERP host: an RPC server running in this JVM.
package com.dornemex.bos.rpc.io.server;

public interface IServer {

	/** Whether the url addresses this server. */
	public boolean match(String url);
}
