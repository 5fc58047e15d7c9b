/*
 * Deletes core bill records of the handler's bostype for list views, turning the string key into
 * an ObjectUuidPK and calling delete on a business object created for the call.
 */
package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.ICoreBase;
import com.dornemex.util.Uuid;

import java.sql.SQLException;
import java.util.Map;

public class MbosCoreBillListHandler extends MbosCommonHandler {
    public MbosCoreBillListHandler(Context ctx, String bostype) throws BOSException {
        super(ctx, bostype);
    }

    /**
     * Creates a new business object on every call and casts it to ICoreBase; nothing is cached.
     */
    private ICoreBase getBizInstance() throws BOSException {
        return (ICoreBase)BOSObjectFactory.createBOSObject(this.ctx, BOSObjectType.create(this.bostype));
    }

    public Map executeQuery(String queryPK, Uuid uuid, int start, int length, String[] fields, Map option) throws BOSException, SQLException {
        return null;
    }

    public void delete(String pk) throws BOSException, EASBizException {
        this.getBizInstance().delete(new ObjectUuidPK(pk));
    }
}
