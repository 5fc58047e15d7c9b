// Stand-in for the ERP host: an RPC server of this host.
package com.dornemex.bos.rpc.io.server;

public interface IServer {
	boolean match(String url);
}
