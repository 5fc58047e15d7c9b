/*
 * Saves, submits and deletes base data records of the handler's bostype. save and submit share the
 * same steps: they resolve the entity's value class through the metadata loader, convert the
 * client JSON into it as DataBaseInfo, and pass it to an IDataBase business object created for
 * that call. Only the final call differs.
 */
package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.DataBaseInfo;
import com.dornemex.eas.framework.IDataBase;

public class MbosDataBaseEditHandler extends MbosEditHandler {
	public MbosDataBaseEditHandler(Context ctx, String bostype) throws BOSException {
		super(ctx, bostype);
	}
	private IDataBase getBizInstance() throws BOSException {
        return (IDataBase)BOSObjectFactory.createBOSObject(this.ctx, BOSObjectType.create(this.bostype));
	}
	@Override
	public IObjectValue createNewData() throws EASBizException, BOSException {
		return super.createNewData();
	}

	public IObjectPK save(String modelJson) throws BOSException, EASBizException {
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(this.ctx).getEntity(BOSObjectType.create(this.bostype));
		// The instance exists only to give the converter its runtime class; if that class is not a
		// DataBaseInfo the cast throws ClassCastException.
		Object instance = Utils.newObjectValueInstance(entityObjectInfo);
		DataBaseInfo model = (DataBaseInfo)JSONUtils.convertJsonToObject(this.ctx, modelJson, instance.getClass(), Kson.getGson());
		return this.getBizInstance().save(model);
	}

	public IObjectPK submit(String modelJson) throws BOSException, EASBizException {
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(this.ctx).getEntity(BOSObjectType.create(this.bostype));
		Object instance = Utils.newObjectValueInstance(entityObjectInfo);
		DataBaseInfo model = (DataBaseInfo)JSONUtils.convertJsonToObject(this.ctx, modelJson, instance.getClass(), Kson.getGson());
		return this.getBizInstance().submit(model);
	}

	public void delete(String pk) throws BOSException, EASBizException {
		this.getBizInstance().delete(new ObjectUuidPK(pk));
	}
}
