package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;

/**
 * List-side handler. Adds nothing to MbosCommonHandler besides the constructor.
 */
public class MbosDwpListHandler extends MbosCommonHandler {

	/**
	 * 构造函数
	 * @param ctx
	 * @param bostype
	 * @throws BOSException
	 */
	public MbosDwpListHandler(Context ctx, String bostype) throws BOSException {
		super(ctx, bostype);
	}
	
}
