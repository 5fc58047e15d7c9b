// Stand-in for the ERP host: the cluster's server list. This host runs alone: there is no view.
package com.dornemex.bos.rpc.io.loadbalance;

public class RPCServerView {
	public static RPCServerView getLast() {
		return null;
	}

	public IRPCServer[] getServers() {
		return new IRPCServer[0];
	}
}
