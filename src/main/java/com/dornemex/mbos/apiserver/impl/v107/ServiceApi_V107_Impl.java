/*
 * Serves the version 1.07 mobile API calls for photos attached to a bill. Each method takes the
 * current session's Context, URL-decodes its parameters from the request map and forwards them to
 * an IBillImage implementation. Failures are logged and turned into fallback strings such as "" or
 * "false" instead of being thrown, so callers only ever see string results. Because it extends the
 * 1.06 implementation, the earlier endpoints stay available.
 */
package com.dornemex.mbos.apiserver.impl.v107;

import com.dornemex.bos.Context;
import com.dornemex.mbos.api.ServiceApi_V107;
import com.dornemex.mbos.apiserver.impl.v106.ServiceApi_V106_Impl;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.Base64;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V107_Impl extends ServiceApi_V106_Impl implements ServiceApi_V107 {
	/**
	 * This logger is private to this class, so the 1.08 subclass declares its own and each level
	 * logs under its own class name.
	 */
	private Logger logger=Logger.getLogger(ServiceApi_V107_Impl.class);
	/**
	 * Subclasses override this, so the value reports the most derived API level.
	 */
	public String getVersion() {
		return "1.07";
	}
	/**
	 * 反射方式获取
	 * @return
	 * @throws Exception
	 */
	private IBillImage getBillImageInstance() throws Exception{
		 // The implementation class is looked up by name and built with its no-arg constructor on
		 // every call, with no caching. A missing class or failed cast surfaces as an Exception
		 // that each endpoint's catch absorbs.
		 Class c = Class.forName("com.dornemex.mbos.easapi.ws.BillImageImpl");
		 IBillImage ii = (IBillImage) c.newInstance();
		 return ii;
	}

	/**
	 * Reads the keys boid, filename and contentstr. Decoding happens before the try, so a missing
	 * key or bad encoding throws to the caller instead of yielding "".
	 */
	public String addCachedImage(Map<String, String> map) throws IOException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String boid= map.get("boid");
		String filename= map.get("filename");
		String contentstr= map.get("contentstr");
		String extName= map.get("extName");
		boid=URLDecoder.decode(boid);
		filename = URLDecoder.decode(filename);
		//内容经过两次URL编码，需解码两次后再做base64解码
		byte[] content = Base64.decode(URLDecoder.decode(URLDecoder.decode(contentstr)));
		for (int i = 0; i < content.length; ++i) {
			if (content[i] < 0) {// 调整异常数据
				content[i] += 256;
			}
		}
		// Returns whatever savePhoto returns, or "" if loading the implementation or saving fails.
		try {
			return getBillImageInstance().savePhoto(ctx,content,filename,boid);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("addCachedImage error ",e);
            return "";
		}
	}
	public String deleteSavedPhotos(Map<String, String> map) throws IOException
	{
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String ptid= map.get("ptid");
		ptid=URLDecoder.decode(ptid);
		// Starts false, so any failure in loading or deleting reports "false".
		Boolean flag=false;
		try {
			// The interface deletes in batches, so the single id is wrapped in a one-element
			// array.
			flag = getBillImageInstance().deleteSavedPhotos(ctx,new String[]{ptid});
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("deleteSavedPhotos error ",e);
		}
		return flag.toString();
	}
	
	/**
	 * Returns the ids joined by commas with no trailing separator; for example ["a","b","c"] gives
	 * "a,b,c", and a failure or null array gives "".
	 */
	public String getAllSavedPhotoIDs(Map<String, String> map) throws IOException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String boid= map.get("boid");
		boid=URLDecoder.decode(boid);
		String[] photoIdS = null;
		try {
			photoIdS = getBillImageInstance().getAllSavedPhotoIDs(ctx,boid);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("deleteSavedPhotos error ",e);
		}
		StringBuffer sb = new StringBuffer();
		if (photoIdS != null)
		{
			for (int i=0;i<photoIdS.length;i++)
	        {
	            if (i>0)
	                sb.append(",");
	            sb.append(photoIdS[i]);
	        }
		}
		return sb.toString();
	}
	/**
	 * Returns "success" only when submit2ImageSys completes without an exception, otherwise
	 * "false".
	 */
	public String submit2ImageSys(Map<String, String> map) throws IOException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String boid= map.get("boid");
		boid=URLDecoder.decode(boid);
		String result = "";
		try {
			 getBillImageInstance().submit2ImageSys(ctx,boid);
			 result = "success";
		} catch (Exception e) {
			e.printStackTrace();
			result = "false";
			logger.error("submit2ImageSys error ",e);
		}
		return result;
	}
	/**
	 * Returns the image system's answer for the bill, or "" on failure.
	 */
	public String viewPhotoFromImageSysByBillID(Map<String, String> map) throws IOException{
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String boid= map.get("boid");
		boid=URLDecoder.decode(boid);
		String relult="";
		try {
			relult = getBillImageInstance().viewPhotoFromImageSysByBillID(ctx,boid);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("viewPhotoFromImageSysByBillID error ",e);
		}
		return relult;
	}

	/**
	 * Takes the key imageNumber rather than boid and looks the photo up by image number.
	 */
	public String viewSavedPhoto(Map<String, String> map) throws IOException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String imageNumber= map.get("imageNumber");
		imageNumber = URLDecoder.decode(imageNumber);
		String result = "";
		try {
			result = getBillImageInstance().viewPhotoFromImageSys(ctx,imageNumber);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("viewSavedPhoto error ",e);
		}
		
		return result;
	}
}
