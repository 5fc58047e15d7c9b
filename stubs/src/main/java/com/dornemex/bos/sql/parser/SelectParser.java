// Stand-in for the ERP host: parses a select statement into a SqlSelect (keyword, DISTINCT, an
// existing TOP n as its limit, the rest as its body).
package com.dornemex.bos.sql.parser;

import com.dornemex.bos.sql.ParserException;
import com.dornemex.bos.sql.dom.SqlSelect;
import com.dornemex.bos.sql.dom.SqlSelectLimit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectParser {
	private static final Pattern SELECT = Pattern.compile("^\\s*(?:/\\*dialect\\*/)?\\s*SELECT\\s+(DISTINCT\\s+)?(?:TOP\\s+(\\d+)\\s+)?(.*)$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private final String sql;

	public SelectParser(String sql) {
		this.sql = sql;
	}

	public Object select() throws ParserException {
		Matcher m = SELECT.matcher(sql == null ? "" : sql);
		if (!m.matches())
			throw new ParserException("not a select: " + sql);
		SqlSelect select = new SqlSelect();
		select.distinct = m.group(1) != null;
		if (m.group(2) != null)
			select.limit = new SqlSelectLimit(Integer.parseInt(m.group(2)));
		select.body = m.group(3);
		return select;
	}
}
