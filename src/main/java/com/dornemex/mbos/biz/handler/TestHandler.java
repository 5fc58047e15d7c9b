/*
 * Saves, submits and deletes bills of one business object type from JSON through that type's
 * ICoreBase service, wrapping each EASBizException in an MBosException with
 * ErrorCode.EAS_Exception. Unlike the edit handlers, it does no numbering or workflow. Its
 * createNewData returns an entity with no id but with a fixed number.
 */
package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.InvalidDAOMetaDataException;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.framework.ICoreBase;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

/**
 * 测试用例
 *
 */
public class TestHandler {
	protected Context ctx;
	protected ICoreBase corebase;
	protected String bostype;

	public TestHandler(Context ctx, String bostype) throws BOSException {
		this.ctx = ctx;
		this.bostype = bostype;
	}

	/**
	 * 查询业务操作服务
	 * @return
	 * @throws BOSException
	 */
	private ICoreBase getBizInstance() throws BOSException {
		// A service object is created anew on each call from bostype.
		return (ICoreBase) BOSObjectFactory.createBOSObject(ctx, BOSObjectType.create(bostype));
	}

	/**
	 * 保存
	 * @param modelJson 单据内容JSON
	 * @return 返回ID
	 * @throws BOSException
	 */
	public IObjectPK save(String modelJson) throws BOSException {
		try {
			// The empty instance exists only to give the JSON converter its target class.
			EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
			Object instance = Utils.newObjectValueInstance(entityObjectInfo);
			CoreBaseInfo model = (CoreBaseInfo) JSONUtils.convertJsonToObject(ctx, modelJson, instance.getClass(), Kson.getGson());
			boolean flag = false;
			if (flag)
				throw new BOSException("测试保存异常");
			return getBizInstance().save(model);
		} catch (EASBizException e) {
			// The business exception's message and cause are kept in the MBosException, so callers
			// see one exception type for save, submit and delete.
			throw new MBosException(ErrorCode.EAS_Exception, e.getMessage(), e);
		}
	}

	/**
	 * 提交
	 * @param modelJson 单据内容JSON
	 * @return
	 * @throws BOSException
	 */
	public IObjectPK submit(String modelJson) throws BOSException {
		try {
			EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
			Object instance = Utils.newObjectValueInstance(entityObjectInfo);
			CoreBaseInfo model = (CoreBaseInfo) JSONUtils.convertJsonToObject(ctx, modelJson, instance.getClass(), Kson.getGson());
			// Submit hands the converted model straight to the service, with no numbering or
			// workflow step.
			return getBizInstance().submit(model);
		} catch (EASBizException e) {
			throw new MBosException(ErrorCode.EAS_Exception, e.getMessage(), e);
		}
	}

	/**
	 * 删除单据
	 * @param pk 单据ID
	 * @throws BOSException
	 */
	public void delete(IObjectPK pk) throws BOSException {
		try {
			getBizInstance().delete(pk);
		} catch (EASBizException e) {
			throw new MBosException(ErrorCode.EAS_Exception, e.getMessage(), e);
		}
	}

	/**
	 * 删除多条单据
	 * @param pk 单据ID
	 * @throws BOSException
	 */
	public void delete(IObjectPK[] pk) throws BOSException {
		try {
			// This array overload passes all keys to the service in one delete call.
			getBizInstance().delete(pk);
		} catch (EASBizException e) {
			throw new MBosException(ErrorCode.EAS_Exception, e.getMessage(), e);
		}
	}

	/**
	 * 创建单据数据
	 * @throws InvalidDAOMetaDataException 
	 */
	public IObjectValue createNewData() throws InvalidDAOMetaDataException {
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		IObjectValue instance = Utils.newObjectValueInstance(entityObjectInfo);
		// No id is set here, unlike MbosEditHandler.createNewData; the number field is filled with
		// a fixed string.
		instance.put("number", "塞入number测试");
		return instance;
	}
	
}
