// Stand-in for the ERP host: the user service: a user by id or number.
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

public interface IUser {
	UserInfo getUserByID(IObjectPK pk) throws BOSException, EASBizException;

	UserInfo getUserInfo(IObjectPK pk) throws BOSException, EASBizException;

	UserInfo getUser(String number) throws BOSException, EASBizException;
}
