// Stand-in for the ERP host: a server of the cluster's server list.
package com.dornemex.bos.rpc.io.loadbalance;

public interface IRPCServer {
	String getUrl();

	String getName();

	boolean connectionFailed();
}
