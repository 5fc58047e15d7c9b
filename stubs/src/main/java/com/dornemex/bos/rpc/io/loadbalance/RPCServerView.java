// Stand-in for the ERP host: the cluster view of the RPC load balancer. Here the program runs on one
// server with no cluster, so no view has been published and getLast() answers null.
package com.dornemex.bos.rpc.io.loadbalance;

public class RPCServerView {
	private static RPCServerView last;

	private final IRPCServer[] servers;

	public RPCServerView(IRPCServer[] servers) {
		this.servers = servers;
	}

	public static RPCServerView getLast() {
		return last;
	}

	public IRPCServer[] getServers() {
		return servers;
	}
}
