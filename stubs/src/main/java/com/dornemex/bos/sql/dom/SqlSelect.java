// Stand-in for the ERP host: a parsed select: its DISTINCT flag, the text after SELECT and its limit.
package com.dornemex.bos.sql.dom;

public class SqlSelect {
	public boolean distinct;
	public String body;
	public SqlSelectLimit limit;
}
