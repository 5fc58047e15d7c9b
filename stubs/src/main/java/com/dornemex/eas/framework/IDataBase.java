// Stand-in for the ERP host: the business interface of base data (the core interface on DataBaseInfo values).
package com.dornemex.eas.framework;

public interface IDataBase extends ICoreBase {
}
