/*
 * ORM model contract: deploy maps parameters to a result list, and two deleteDbinfo forms, one
 * taking an eid, may throw.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.dornemex.bos.orm.IORMModel;

import java.util.List;
import java.util.Map;

public abstract interface ILightDeploy extends IORMModel {
	public abstract List deploy(Map paramMap);

	public abstract String deleteDbinfo(String eid)
			throws Exception;
	
	public abstract String deleteDbinfo()throws Exception;
}
