// Stand-in for the ERP host: one application server of the cluster, as the RPC load balancer sees it.
package com.dornemex.bos.rpc.io.loadbalance;

public interface IRPCServer {

	public String getUrl();

	public boolean connectionFailed();

	public String getName();
}
