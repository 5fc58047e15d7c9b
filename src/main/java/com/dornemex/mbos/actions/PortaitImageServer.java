/*
 * Returns a saved photo's bytes for the id in a parameter map, using the current session's
 * context, without involving a servlet response. Any non-empty needscale selects the thumbnail;
 * otherwise the full size is returned.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.wssc.PhonePhotoFacadeFactory;
import com.dornemex.eas.base.wssc.image.ViewSavedPhtotoResultInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.log4j.Logger;

public class PortaitImageServer {

    private static Logger logger = Logger.getLogger(PortaitImageServer.class);

    /**
     * ctx is ignored and a new instance is returned on every call; instances hold no state.
     */
    public static PortaitImageServer getInstance(Context ctx) {
        PortaitImageServer instance = new PortaitImageServer();
        return instance;
    }

    public byte[] viewSavedPhoto(Map map) throws IOException, EASBizException, BOSException {
        SessionInfo sessionInfo = SessionManager.currentSessionInfo();
        Context ctx = sessionInfo.getContext();
        // Map values are cast to String, so a value of any other type throws ClassCastException
        // here.
        String needscale = (String) map.get("needscale");
        String scalePixs = "32-32";
        if (StringUtils.isEmpty(needscale)) {
            scalePixs = "1024-768";
        }
        String id = (String) map.get("id");
        // id must be present in the map; it is URL-decoded once more before the facade is asked
        // for both sizes.
        id = URLDecoder.decode(id, "utf-8");
        ViewSavedPhtotoResultInfo vr = PhonePhotoFacadeFactory.getLocalInstance(ctx).viewSavedPhoto(
                false, id, new String[] { "1024-768", "32-32" });
        return vr.getBytsByPixel(scalePixs);
    }
}
