/*
 * SAX callbacks that read a spreadsheet XML of Worksheet, Row, Cell and Data elements into lists
 * of XmlRow, one list per sheet. startElement records each sheet's ss:Name and each cell's
 * ss:MergeAcross and ss:MergeDown counts. characters gathers text only inside Data. endElement
 * adds the cell to the current row, the row to the sheet, and a copy of the finished sheet to
 * xmlSheetList. XmlConvertExcel reads xmlSheetList and sheetNameList, pairing them by index.
 */
package com.dornemex.mbos.xmltoexcel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHandler extends DefaultHandler {

	/**
	 * 每一页的数据集，页中保存每一行的数据集
	 */
	public List<List<XmlRow>> xmlSheetList = new ArrayList<List<XmlRow>>();

	/**
	 * Rows of the sheet being parsed; the list is cleared at each Worksheet and reused, so
	 * endElement stores a JSON-copied list instead.
	 */
	private List<XmlRow> xmlRowList = new ArrayList<XmlRow>();

	/**
	 * 每一页的名字
	 */
	public List<String> sheetNameList = new ArrayList<String>();

	/**
	 * 临时行数据对象
	 */
	XmlRow xmlRow = null;

	/**
	 * 临时内容对象
	 */
	String content = null;

	/**
	 * 临时列合并值对象
	 */
	Integer mergeAcross = null;

	/**
	 * Rows spanned below the current cell, 0 when the attribute is absent.
	 */
	Integer mergeDown = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// qName 为元素的名称，attributes 为元素的属性值

		int size = attributes.getLength();

		if ("Worksheet".equals(qName)) {
			this.xmlRowList.clear();

			for (int i = 0; i < size; i++) {
				String attName = attributes.getQName(i);
				if ("ss:Name".equals(attName)) {
					this.sheetNameList.add(attributes.getValue(i));
				}
			}

		} else if ("Row".equals(qName)) {
			this.xmlRow = new XmlRow();
		} else if ("Cell".equals(qName)) {

			// Reset for each Cell so a cell without merge attributes does not inherit the previous
			// cell's counts.
			this.mergeAcross = this.mergeDown = 0;

			for (int i = 0; i < size; i++) {
				String attName = attributes.getQName(i);

				if ("ss:MergeAcross".equals(attName)) {
					// parseInt throws NumberFormatException on a non-numeric value, which aborts
					// the parse.
					this.mergeAcross = Integer.parseInt(attributes.getValue(i));
				}
				if ("ss:MergeDown".equals(attName)) {
					this.mergeDown = Integer.parseInt(attributes.getValue(i));
				}
			}

		} else if ("Data".equals(qName)) {
			// A non-null content switches on text collection in characters; the Data end sets it
			// back to null.
			this.content = "";
		}

	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("Worksheet".equals(qName)) {

			// 解决内存数据复用问题，将相同对象转换为新对象
			String listStr = JSONObject.toJSONString(xmlRowList);
			List<XmlRow> newXmlRowList = JSON.parseArray(listStr, XmlRow.class);
			this.xmlSheetList.add(newXmlRowList);

		} else if ("Row".equals(qName)) {

			this.xmlRowList.add(xmlRow);
		} else if ("Cell".equals(qName)) {

			// Merge counts are added for every Cell, but cellList grows only on Data. A Cell
			// without Data gets an empty value so the lists stay the same length.
			this.xmlRow.cellMergeAcrossList.add(this.mergeAcross);
			this.xmlRow.cellMergeDownList.add(this.mergeDown);
			if (this.xmlRow.cellList.size() < this.xmlRow.cellMergeAcrossList.size()) {
				this.xmlRow.cellList.add("");
			}
		} else if ("Data".equals(qName)) {
			// Uses the trimmed text collected since the Data element started.
			this.xmlRow.cellList.add(this.content.trim());
			this.content = null;
		}

	}

	public void characters(char ch[], int start, int length) throws SAXException {
		if (content != null) {
			// SAX may deliver one element's text in several chunks, so the pieces are
			// concatenated.
			content = content + String.copyValueOf(ch, start, length);
		}
	}
}
