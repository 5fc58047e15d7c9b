/*
 * Feeds small SpreadsheetML documents to XmlConvertExcel.xmlToExcel and reads the resulting xlsx
 * back with POI. The cases cover horizontal and vertical merges, columns skipped by an empty cell
 * or by ss:Index, a Number cell stored as text, and entity-escaped text.
 */
package com.dornemex.mbos.xmltoexcel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

public class XmlConvertExcelTest {

	@Test
	public void testSpreadsheetMLToXlsxWithMerges() throws Exception {
		// The xlsx path is the xml path with .xlsx appended, and nanoTime keeps runs apart under
		// target.
		File xml = new File("target/sheet" + System.nanoTime() + ".xml"), xlsx = new File(xml + ".xlsx");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\"?><Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
				+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet ss:Name=\"Report\"><Table>"
				+ "<Row><Cell ss:MergeAcross=\"1\"><Data ss:Type=\"String\">Title</Data></Cell><Cell><Data ss:Type=\"String\">X</Data></Cell></Row>"
				+ "<Row><Cell><Data ss:Type=\"String\">A</Data></Cell><Cell><Data ss:Type=\"Number\">1</Data></Cell><Cell><Data ss:Type=\"String\">Y</Data></Cell></Row>"
				+ "</Table></Worksheet></Workbook>").getBytes("UTF-8"));
		new XmlConvertExcel().xmlToExcel(xml.getPath(), xlsx.getPath());
		try (Workbook book = WorkbookFactory.create(xlsx)) {
			Sheet sheet = book.getSheet("Report");
			assertEquals("Title", sheet.getRow(0).getCell(0).getStringCellValue());
			// MergeAcross=1 makes Title span two columns, so the next cell, X, lands at index 2,
			// column C.
			assertEquals("X", sheet.getRow(0).getCell(2).getStringCellValue());
			// The Number cell reads back through getStringCellValue, so it is stored as the text
			// "1".
			assertEquals("1", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("Y", sheet.getRow(1).getCell(2).getStringCellValue());
			assertEquals(1, sheet.getNumMergedRegions());
			// A1:B1 is the title's span across columns 0 and 1.
			assertEquals("A1:B1", sheet.getMergedRegion(0).formatAsString());
		}
	}

	@Test
	public void testEmptyCellsSplitTextAndVerticalMerges() throws Exception {
		File xml = new File("target/sheet" + System.nanoTime() + ".xml"), xlsx = new File(xml + ".xlsx");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\"?><Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
				+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet ss:Name=\"Report\"><Table>"
				+ "<Row><Cell ss:MergeDown=\"1\"><Data ss:Type=\"String\">V</Data></Cell><Cell/><Cell><Data ss:Type=\"String\">A &amp; B</Data></Cell></Row>"
				+ "<Row><Cell ss:Index=\"2\"><Data ss:Type=\"String\">X</Data></Cell></Row>"
				+ "</Table></Worksheet></Workbook>").getBytes("UTF-8"));
		new XmlConvertExcel().xmlToExcel(xml.getPath(), xlsx.getPath());
		try (Workbook book = WorkbookFactory.create(xlsx)) {
			Sheet sheet = book.getSheet("Report");
			// The &amp; entity is decoded to a plain ampersand.
			assertEquals("A & B", sheet.getRow(0).getCell(2).getStringCellValue());
			assertEquals("X", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals(1, sheet.getNumMergedRegions());
			// The vertical merge covers A1:A2 and is the only merged region.
			assertEquals("A1:A2", sheet.getMergedRegion(0).formatAsString());
		}
	}
}
