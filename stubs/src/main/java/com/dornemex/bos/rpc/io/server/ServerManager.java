// Stand-in for the ERP host: the RPC servers of this JVM (none here: no cluster RPC runs).
package com.dornemex.bos.rpc.io.server;

import java.util.ArrayList;
import java.util.List;

public class ServerManager {
	private static final List<IServer> servers = new ArrayList<IServer>();

	public static synchronized IServer[] listServers() {
		return servers.toArray(new IServer[servers.size()]);
	}
}
