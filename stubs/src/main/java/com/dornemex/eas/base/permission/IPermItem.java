// Stand-in for the ERP host: the permission item service.
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.service.permission.metadata.PermissionInfo;
import com.dornemex.eas.common.EASBizException;

public interface IPermItem {
	PermissionInfo getAllPermissionInfo() throws BOSException, EASBizException;
}
