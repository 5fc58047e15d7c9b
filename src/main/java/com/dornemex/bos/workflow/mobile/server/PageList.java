package com.dornemex.bos.workflow.mobile.server;

import java.util.ArrayList;

/**
 * One page of a workflow list: its rows, each a map of column name to value.
 */
public class PageList extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
}
