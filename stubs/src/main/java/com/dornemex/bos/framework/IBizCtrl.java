// Stand-in for the ERP host: the business interface of an entity.
package com.dornemex.bos.framework;

public interface IBizCtrl {
}
