// Stand-in for the ERP host: whether the workflow event listeners fire for the calls of this thread.
package com.dornemex.bos.metadata.function;

public class WfEventListenerStateManager {
	private static final WfEventListenerStateManager INSTANCE = new WfEventListenerStateManager();
	private final ThreadLocal<Boolean> enabled = new ThreadLocal<Boolean>();

	public static WfEventListenerStateManager getInstance() {
		return INSTANCE;
	}

	public void enableEventListener() {
		enabled.set(Boolean.TRUE);
	}

	public boolean isEventListenerEnabled() {
		return Boolean.TRUE.equals(enabled.get());
	}
}
