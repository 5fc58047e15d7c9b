// Stand-in for the ERP host: writes a SqlSelect as SQL Server text into a buffer.
package com.dornemex.bos.sql.formater;

import com.dornemex.bos.sql.dom.SqlSelect;

public class SQLFormater {
	protected final StringBuffer buffer;

	public SQLFormater(StringBuffer buffer) {
		this.buffer = buffer;
	}

	public void formatSelectBase(SqlSelect select) {
		buffer.append("SELECT ");
		if (select.distinct)
			buffer.append("DISTINCT ");
		if (select.limit != null)
			buffer.append("TOP ").append(select.limit.rowCount).append(' ');
		buffer.append(select.body);
	}
}
