/*
 * Streams a saved photo, found by id, to the current HTTP response as raw bytes, either full size
 * or as a thumbnail. The request, response and session context come from DispatcherContext and
 * SessionManager. The photo facade is asked for both sizes at once, and only the chosen size is
 * written.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.mbos.dispatcher.DispatcherContext;
import com.dornemex.eas.base.wssc.PhonePhotoFacadeFactory;
import com.dornemex.eas.base.wssc.image.ViewSavedPhtotoResultInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PortaitImageAction {

    private static Logger logger = Logger.getLogger(PortaitImageAction.class);

    public void viewSavedPhoto() throws IOException, EASBizException, BOSException {
        HttpServletRequest request = DispatcherContext.getHttpServletRequest();
        HttpServletResponse response = DispatcherContext.getHttpServletResponse();
        SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
        Context ctx = sessionInfo.getContext();
        // Any non-empty needscale selects the "32-32" thumbnail; an absent or empty value selects
        // "1024-768".
        String needscale = request.getParameter("needscale");
        String scalePixs = "32-32";
        if (StringUtils.isEmpty(needscale)) {
            scalePixs = "1024-768";
        }
        String id = request.getParameter("id");
        // The id parameter must be present; it is URL-decoded once more before the lookup.
        id = URLDecoder.decode(id, "utf-8");
        // Both sizes are requested so that getBytsByPixel can return either one; the output stream
        // is closed after this single write.
        ViewSavedPhtotoResultInfo vr = PhonePhotoFacadeFactory.getLocalInstance(ctx).viewSavedPhoto(
                false, id, new String[] { "1024-768", "32-32" });
        response.setContentType("application/octet-stream;charset=UTF-8");
        response.getOutputStream().write(vr.getBytsByPixel(scalePixs));
        response.getOutputStream().flush();
        response.getOutputStream().close();
    }
}
