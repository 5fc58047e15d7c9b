// Stand-in for the ERP host: base class of the host's business objects.
package com.dornemex.bos.orm.template;

import com.dornemex.bos.orm.IORMModel;

public class ORMObject implements IORMModel {
}
