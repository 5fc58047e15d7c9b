// Stand-in for the ERP host: the organisation picker service: the children of a unit in a view, and the table of
// the units of a view.
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.CoreBaseInfo;

import java.util.List;

public interface INewOrgF7Facade {
	List getDirectChildren(OrgAssistInfo assist, CoreBaseInfo parent) throws BOSException, EASBizException;

	String getTableNameByOrgTypeView(OrgViewType view) throws BOSException;
}
