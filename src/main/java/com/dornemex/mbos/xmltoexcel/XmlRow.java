/*
 * One parsed row as three per-cell lists, holding each cell's value, extra columns and extra rows
 * merged; fastjson copies it through the public fields.
 */
package com.dornemex.mbos.xmltoexcel;

import java.util.ArrayList;

public class XmlRow {

	/**
	 * 这一行每格的值
	 */
	public ArrayList<String> cellList = new ArrayList<String>();

	/**
	 * 这一行每格列合并的数量
	 */
	public ArrayList<Integer> cellMergeAcrossList = new ArrayList<Integer>();
	
	public ArrayList<Integer> cellMergeDownList = new ArrayList<Integer>();

	@Override
	public String toString() {
		return cellList.toString();
	}
}
