// Stand-in for the ERP host: user monitor entry of one signed-in host session.
package com.dornemex.eas.base.usermonitor;

import java.io.Serializable;

public class UMRegistryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String contextID;
	private String userNumber;
	private String clientIPAddress;
	private String openWindowTitle;
	private long lastOperateTime = System.currentTimeMillis();

	public String getContextID() {
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getClientIPAddress() {
		return clientIPAddress;
	}

	public void setClientIPAddress(String clientIPAddress) {
		this.clientIPAddress = clientIPAddress;
	}

	public String getOpenWindowTitle() {
		return openWindowTitle;
	}

	public void setOpenWindowTitle(String openWindowTitle) {
		this.openWindowTitle = openWindowTitle;
	}

	public long getLastOperateTime() {
		return lastOperateTime;
	}

	public void setLastOperateTime(long lastOperateTime) {
		this.lastOperateTime = lastOperateTime;
	}
}
