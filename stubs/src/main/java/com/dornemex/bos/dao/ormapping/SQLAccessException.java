// Stand-in for the ERP host: the ORM layer failed on its SQL.
package com.dornemex.bos.dao.ormapping;

public class SQLAccessException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
