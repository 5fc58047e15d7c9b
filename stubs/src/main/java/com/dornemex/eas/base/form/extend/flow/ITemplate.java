// Stand-in for the ERP host: the flow templates of forms.
package com.dornemex.eas.base.form.extend.flow;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

public interface ITemplate {

	public TemplateInfo getTemplateInfo(IObjectPK pk) throws BOSException, EASBizException;
}
