/*
 * Version 1.10 of the service API inherits every operation from 1.09 and only reports "1.10" as
 * its version.
 */
package com.dornemex.mbos.apiserver.impl.V110;

import com.dornemex.mbos.api.ServiceApi_V110;
import com.dornemex.mbos.apiserver.impl.v109.ServiceApi_V109_Impl;

import org.apache.log4j.Logger;

public class ServiceApi_V110_Impl extends ServiceApi_V109_Impl implements ServiceApi_V110 {
	private Logger logger = Logger.getLogger(ServiceApi_V110_Impl.class);
	
	@Override
	public String getVersion() {
		return "1.10";
	}

}
