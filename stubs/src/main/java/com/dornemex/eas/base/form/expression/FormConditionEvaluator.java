// Stand-in for the ERP host: evaluates a form condition on an opened bill: its field has the value.
package com.dornemex.eas.base.form.expression;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.base.form.metadata.FormCondition;
import com.dornemex.eas.base.form.model.bill.BillApplication;
import com.dornemex.eas.common.EASBizException;

public class FormConditionEvaluator {
	private final BillApplication application;
	private final FormCondition condition;

	public FormConditionEvaluator(BillApplication application, FormCondition condition) {
		this.application = application;
		this.condition = condition;
	}

	public boolean evaluate() throws EASBizException, BOSException {
		if (condition == null)
			throw new BOSException("no such form condition");
		return String.valueOf(application.searchValue(condition.getKey(), 0)).equals(condition.getValue());
	}
}
