// Stand-in for the ERP host: a map sorted by its string keys (extended properties of a value).
package com.dornemex.util;

import java.util.TreeMap;

public class SortedStringObjectMap extends TreeMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
