/*
 * Serves ExportUtils.exportXls on /xls and downLoad on /down, reads each response back as an xlsx
 * workbook, and checks the header and body rows.
 */
package com.dornemex.mbos.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExportUtilsTest {

	@Test
	public void testExportedXlsxReadsBack() throws Throwable {
		final List<String> header = Arrays.asList("name", "count");
		final List<List<String>> body = Arrays.asList(Arrays.asList("a", "1"), Arrays.asList("b", null));
		String base = Serve.start((req, resp) -> {
			// Both exports get the same header and body, so one set of assertions covers both
			// paths.
			if (req.getPathInfo().equals("/xls")) ExportUtils.exportXls(resp, header, body, "report");
			else ExportUtils.downLoad(resp, "report", header, body);
		});
		for (String path : new String[] { "/xls", "/down" }) {
			try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(Serve.send(base + path, null, null)))) {
				Sheet sheet = book.getSheetAt(0);
				assertEquals("count", sheet.getRow(0).getCell(1).getStringCellValue());
				assertEquals("a", sheet.getRow(1).getCell(0).getStringCellValue());
				assertEquals("1", sheet.getRow(1).getCell(1).getStringCellValue());
				assertEquals("b", sheet.getRow(2).getCell(0).getStringCellValue());
				// A header plus two body rows gives a last row index of 2; the null cell in row b
				// doesn't add a row.
				assertEquals(2, sheet.getLastRowNum());
			}
		}
	}
}
