// Stand-in for the ERP host: the business interface of a core business object.
package com.dornemex.eas.framework;

public interface ICoreBase {
}
