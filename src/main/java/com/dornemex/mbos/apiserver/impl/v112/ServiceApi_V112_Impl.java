/*
 * Version 1.12 of the service API takes all behaviour from the 1.11 implementation, overriding
 * only the reported version string and taking the request Context from the session bound to the
 * current call.
 */
package com.dornemex.mbos.apiserver.impl.v112;

import com.dornemex.bos.Context;
import com.dornemex.mbos.api.ServiceApi_V112;
import com.dornemex.mbos.apiserver.impl.V111.ServiceApi_V111_Impl;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import org.apache.log4j.Logger;

public class ServiceApi_V112_Impl extends ServiceApi_V111_Impl implements ServiceApi_V112 {

    private Logger logger = Logger.getLogger(ServiceApi_V112_Impl.class);

    @Override
    public String getVersion() {
        return "1.12";
    }

    protected Context getContext(){
        SessionInfo info = SessionManager.currentSessionInfo();
        Context ctx = info.getContext();
        return ctx;
    }
}
