// Stand-in for the ERP host: whether the workflow event listeners of business functions run in the
// calling thread.
package com.dornemex.bos.metadata.function;

public class WfEventListenerStateManager {
	private static final WfEventListenerStateManager instance = new WfEventListenerStateManager();
	private final ThreadLocal<Boolean> enabled = new ThreadLocal<Boolean>();

	public static WfEventListenerStateManager getInstance() {
		return instance;
	}

	public void enableEventListener() {
		enabled.set(Boolean.TRUE);
	}
}
