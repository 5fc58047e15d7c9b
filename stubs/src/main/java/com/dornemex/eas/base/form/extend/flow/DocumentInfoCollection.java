// Stand-in for the ERP host: flow documents.
package com.dornemex.eas.base.form.extend.flow;

import java.util.ArrayList;

public class DocumentInfoCollection extends ArrayList<DocumentInfoInfo> {
	private static final long serialVersionUID = 1L;
}
