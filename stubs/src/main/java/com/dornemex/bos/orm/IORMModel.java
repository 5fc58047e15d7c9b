// Stand-in for the ERP host: a business object the host can serve locally or over RPC.
package com.dornemex.bos.orm;

public interface IORMModel {
}
