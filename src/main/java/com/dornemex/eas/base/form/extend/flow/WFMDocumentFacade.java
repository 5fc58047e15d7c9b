/*
 * Declares how a document is submitted to a flow, either by id and type or as a value object, each
 * time with a boolean flag and an option string.
 */
package com.dornemex.eas.base.form.extend.flow;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.eas.common.EASBizException;

public abstract interface WFMDocumentFacade
{
  public static final String FLOWINFO_BOSTYPE = "D8D254B4";

  public abstract void submitToFlowInfo(String id, String type, boolean flag, String option)
    throws BOSException, EASBizException, Exception;

  public abstract void submitToFlowInfo(IObjectValue value, boolean flag, String option)
    throws BOSException, EASBizException, Exception;
}
