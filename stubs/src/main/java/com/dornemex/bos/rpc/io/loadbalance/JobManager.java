// Stand-in for the ERP host: runs a task on the other servers of the cluster. This host runs alone
// (RPCServerView.getLast() is null), so there are no other servers to run it on.
package com.dornemex.bos.rpc.io.loadbalance;

import com.dornemex.bos.BOSException;

public class JobManager {
	public interface Task<T> {
		void run(T model) throws BOSException;
	}

	public interface TaskConf<T> {
		Class<T> getInterface();

		String getImplName();

		Class[] getArgumentTypes();

		Object[] getArguments();

		T getLocalInstance();

		Task<T> getTask();
	}

	/** Runs the task on every other server: none here. */
	public static <T> void dispatch2Others(TaskConf<T> conf) throws BOSException {
		IRPCServer[] others = RPCServerView.getLast() == null ? new IRPCServer[0] : RPCServerView.getLast().getServers();
		if (others.length > 0)
			throw new BOSException("no RPC to other servers in this host");
	}
}
