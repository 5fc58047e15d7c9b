/*
 * Holds the context and bostype that the list and edit handlers pass up from their constructors;
 * corebase is not set here.
 */
package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.framework.ICoreBase;

public class MbosCommonHandler {
	protected Context ctx;
	protected ICoreBase corebase;
	protected String bostype;


	public MbosCommonHandler(Context ctx, String bostype) throws BOSException {
		super();
		this.ctx = ctx;
		this.bostype = bostype;
	}


}
