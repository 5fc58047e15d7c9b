// Stand-in for the ERP host: primary key of a host object; toString() gives the key value.
package com.dornemex.bos.dao;

public interface IObjectPK {
}
