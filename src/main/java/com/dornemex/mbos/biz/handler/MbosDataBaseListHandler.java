/*
 * Adds nothing to MbosCommonHandler; it only passes the context and bostype to the parent
 * constructor.
 */
package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;

public class MbosDataBaseListHandler extends MbosCommonHandler {
    public MbosDataBaseListHandler(Context ctx, String bostype) throws BOSException {
        super(ctx, bostype);
    }
}
