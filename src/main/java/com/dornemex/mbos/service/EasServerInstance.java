package com.dornemex.mbos.service;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.mbos.apiserver.impl.v100.EasServerInstance_V100;

import java.io.IOException;

/**
 * The program's ERP services for a signed-in user under the name its callers use: all of
 * EasServerInstance_V100, and adding an attachment with a group type.
 */
public class EasServerInstance extends EasServerInstance_V100 {

	protected EasServerInstance(Context ctx) {
		this.ctx = ctx;
	}

	public static EasServerInstance getInstance(Context ctx) {
		return new EasServerInstance(ctx);
	}

	public static EasServerInstance getLocalInstance(Context ctx) {
		return new EasServerInstance(ctx);
	}

	/**
	 * Adds the attachment as addAttachment does. The host's attachments have no group, so groupType
	 * (the client's attachment group) is not kept.
	 */
	public String addAttachment(String boid, String contentstr, String extName, String filename, String groupType)
			throws EASBizException, BOSException, IOException {
		return addAttachment(boid, contentstr, extName, filename);
	}
}
