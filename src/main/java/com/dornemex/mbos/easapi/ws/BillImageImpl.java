package com.dornemex.mbos.easapi.ws;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.wssc.BillImageFacadeFactory;
import com.dornemex.eas.base.wssc.PhonePhotoFacadeFactory;
import com.dornemex.eas.base.wssc.app.UploadMode;
import com.dornemex.eas.base.wssc.image.SavePhotoCacheInfo;
import com.dornemex.eas.common.EASBizException;

/**
 * Each call forwards to the local facade instance bound to the caller's context ctx.
 */
public class BillImageImpl implements com.dornemex.mbos.apiserver.impl.v107.IBillImage
{
	public java.lang.String savePhoto(com.dornemex.bos.Context ctx, byte[] content, java.lang.String filename, java.lang.String boid) throws com.dornemex.eas.common.EASBizException, com.dornemex.bos.BOSException {
		SavePhotoCacheInfo savephotocacheinfo = new SavePhotoCacheInfo();
        savephotocacheinfo.setBillID(boid);
        // The same bytes and filename go in twice, under the labels "1024-768" and "32-32". Both
        // entries go to the facade in one SavePhotoCacheInfo.
        savephotocacheinfo.addPhtoto(content, "1024-768", filename);
        savephotocacheinfo.addPhtoto(content, "32-32", filename);
		return PhonePhotoFacadeFactory.getLocalInstance(ctx).savePhoto(savephotocacheinfo);
	}
	public boolean deleteSavedPhotos(com.dornemex.bos.Context ctx, java.lang.String[] ids) throws com.dornemex.eas.common.EASBizException, com.dornemex.bos.BOSException {
	    return PhonePhotoFacadeFactory.getLocalInstance(ctx).deleteSavedPhotos(ids);
	}
	public java.lang.String[] getAllSavedPhotoIDs(com.dornemex.bos.Context ctx, java.lang.String boid) throws com.dornemex.eas.common.EASBizException, com.dornemex.bos.BOSException {
	    return PhonePhotoFacadeFactory.getLocalInstance(ctx).getAllSavedPhotoIDs(boid);
	}
	public void submit2ImageSys(com.dornemex.bos.Context ctx, java.lang.String boid) throws com.dornemex.eas.common.EASBizException, com.dornemex.bos.BOSException {
		PhonePhotoFacadeFactory.getLocalInstance(ctx).submit2ImageSys(boid);
	}
	public java.lang.String viewPhotoFromImageSysByBillID(com.dornemex.bos.Context ctx, java.lang.String boid) throws com.dornemex.eas.common.EASBizException, com.dornemex.bos.BOSException {
		return PhonePhotoFacadeFactory.getLocalInstance(ctx).viewPhotoFromImageSysByBillID(boid);
	}
	public java.lang.String viewPhotoFromImageSys(com.dornemex.bos.Context ctx, java.lang.String imageNumber) throws com.dornemex.eas.common.EASBizException, com.dornemex.bos.BOSException {
		return PhonePhotoFacadeFactory.getLocalInstance(ctx).viewPhotoFromImageSys(imageNumber);
	}
	public java.lang.String submit2ImageSysNew(com.dornemex.bos.Context ctx, java.lang.String boid, java.lang.String orgid, java.lang.String type, java.lang.String[] imgIds) throws com.dornemex.eas.common.EASBizException, com.dornemex.bos.BOSException {
		UploadMode uploadMode=UploadMode.getEnum(type);
		// type is mapped through UploadMode.getEnum before the call. The facade result is returned
		// as text through String.valueOf.
		return String.valueOf(PhonePhotoFacadeFactory.getLocalInstance(ctx).submit2ImageSysNew(boid, orgid, uploadMode, imgIds));
	}
	/**
	 * 获取图片状态
	 * 
	 * @param boid
	 *            单据ID
	 * @return 
	 *            图片状态值
	 */
	public String getImageStateValue(Context ctx, String boid) throws EASBizException, BOSException {
		// The first argument to getImageState is null. getValue is called directly on the result,
		// so a null state throws NullPointerException here.
		return BillImageFacadeFactory.getLocalInstance(ctx).getImageState(null, boid).getValue();
	}
}
