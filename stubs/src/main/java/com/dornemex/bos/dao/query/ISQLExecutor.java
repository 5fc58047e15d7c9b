// Stand-in for the ERP host: runs one SQL query.
package com.dornemex.bos.dao.query;

import com.dornemex.bos.BOSException;
import com.dornemex.jdbc.rowset.IRowSet;

public interface ISQLExecutor {

	public IRowSet executeSQL() throws BOSException;
}
