/*
 * Declares a license check run against a raw parameter map, and a reload of license data.
 */
package com.dornemex.mbos.license;

import java.util.Map;

public interface ILicenseCheck {
	public void doCheck(Map param);
	
	/**
	 * 重新装载License数据
	 * 
	 */
	public void reLoad();
}
