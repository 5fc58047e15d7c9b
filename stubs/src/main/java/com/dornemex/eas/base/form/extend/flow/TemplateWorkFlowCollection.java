// Stand-in for the ERP host: the flows of a flow template, in order.
package com.dornemex.eas.base.form.extend.flow;

import java.util.ArrayList;

public class TemplateWorkFlowCollection extends ArrayList<TemplateWorkFlowInfo> {
	private static final long serialVersionUID = 1L;
}
