// Stand-in for the ERP host: options of the SQL formatter (none are used here).
package com.dornemex.bos.sql.formater;

public class FormatOptions {
}
