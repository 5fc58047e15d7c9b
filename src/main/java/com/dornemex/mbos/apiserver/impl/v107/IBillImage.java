package com.dornemex.mbos.apiserver.impl.v107;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;

/**
 * Operations on photos attached to a bill identified by boid. ServiceApi_V107_Impl loads an
 * implementation by reflection and calls it with the session's Context.
 */
public interface IBillImage {
	public String savePhoto(Context ctx, byte[] pic,String fname,String boid) throws EASBizException, BOSException;
	/**
	 * Takes an array of photo IDs, but the HTTP entry point always passes a single-element array.
	 */
	public boolean deleteSavedPhotos(Context ctx, String[] pids) throws EASBizException, BOSException;
	public String[] getAllSavedPhotoIDs(Context ctx, String boid) throws EASBizException, BOSException;
	public void submit2ImageSys(Context ctx, String boid) throws EASBizException, BOSException;
	public String viewPhotoFromImageSysByBillID(Context ctx, String boid) throws EASBizException, BOSException;
	public String viewPhotoFromImageSys(Context ctx, String pImageNumber) throws EASBizException, BOSException;
	/**
	 * 提交到云影像新的接口,返回同步返回云影像单据状态
	 * @param ctx
	 * @param boid
	 * @param pImageNumber
	 * @param pModelType
	 * @param pids
	 * @return
	 * @throws EASBizException
	 * @throws BOSException
	 */
	public String submit2ImageSysNew(Context ctx, String boid,String pImageNumber,String pModelType,String[] pids) throws EASBizException, BOSException;
	/**
	 * 获取云影像上单据状态,0或非0
	 * @param ctx
	 * @param pImageNumber
	 * @return
	 * @throws EASBizException
	 * @throws BOSException
	 */
	public String getImageStateValue(Context ctx, String pImageNumber) throws EASBizException, BOSException;
}
