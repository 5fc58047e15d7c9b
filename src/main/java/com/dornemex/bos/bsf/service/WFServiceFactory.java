/*
 * Hands out IWFService implementations: remote proxies that BOSObjectFactory creates from the
 * WFServiceObject class name, optionally bound to an object Context, or a local WFServiceObject
 * built directly on the caller's Context.
 */
package com.dornemex.bos.bsf.service;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.bsf.IWFService;

public class WFServiceFactory
{
    public static IWFService getRemoteInstance()
            throws BOSException
    {
        // The implementation is named by a string, so this literal must follow any rename of
        // WFServiceObject.
        IWFService service = (IWFService)BOSObjectFactory.createRemoteBOSObject("com.dornemex.bos.bsf.service.WFServiceObject", IWFService.class);

        return service;
    }

    public static IWFService getRemoteInstanceWithObjectContext(Context objectCtx)
            throws BOSException
    {
        IWFService service = (IWFService)BOSObjectFactory.createRemoteBOSObjectWithObjectContext("com.dornemex.bos.bsf.service.WFServiceObject", IWFService.class, objectCtx);

        return service;
    }

    public static IWFService getLocalInstance(Context ctx)
    {
        IWFService service = new WFServiceObject(ctx);
        return service;
    }
}
