// Stand-in for the ERP host: the service of the photos phones take for bills: cached photos of a bill, and their
// submission to the image system.
package com.dornemex.eas.base.wssc;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.base.wssc.app.UploadMode;
import com.dornemex.eas.base.wssc.image.SavePhotoCacheInfo;
import com.dornemex.eas.common.EASBizException;

public interface IPhonePhotoFacade {
	String savePhoto(SavePhotoCacheInfo info) throws BOSException, EASBizException;

	boolean deleteSavedPhotos(String[] ids) throws BOSException, EASBizException;

	String[] getAllSavedPhotoIDs(String boid) throws BOSException, EASBizException;

	void submit2ImageSys(String boid) throws BOSException, EASBizException;

	String viewPhotoFromImageSysByBillID(String boid) throws BOSException, EASBizException;

	String viewPhotoFromImageSys(String imageNumber) throws BOSException, EASBizException;

	Object submit2ImageSysNew(String boid, String orgid, UploadMode mode, String[] ids) throws BOSException, EASBizException;

	/** A photo people keep (T_WSSC_PHOTO), scaled to each requested size "width-height". */
	com.dornemex.eas.base.wssc.image.ViewSavedPhtotoResultInfo viewSavedPhoto(boolean temp, String id, String[] pixels) throws BOSException, EASBizException;
}
