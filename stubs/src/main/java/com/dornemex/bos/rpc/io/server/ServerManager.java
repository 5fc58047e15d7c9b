// Stand-in for the ERP host: this host's RPC servers; it serves no RPC.
package com.dornemex.bos.rpc.io.server;

public class ServerManager {
	public static IServer[] listServers() {
		return new IServer[0];
	}
}
