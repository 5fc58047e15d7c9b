// Stand-in for the ERP host: turns a bill into an Excel workbook (packed, see ZipUtil): one sheet
// with the bill's id and its type.
package com.dornemex.eas.ma.mbg;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class MbgConvertExcelFacade {
	private final Context ctx;

	public MbgConvertExcelFacade(Context ctx) {
		this.ctx = ctx;
	}

	public byte[] convert(BOSUuid billId) throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet("bill");
		XSSFRow head = sheet.createRow(0);
		head.createCell(0).setCellValue("id");
		head.createCell(1).setCellValue("type");
		head.createCell(2).setCellValue("user");
		XSSFRow row = sheet.createRow(1);
		row.createCell(0).setCellValue(billId.toString());
		row.createCell(1).setCellValue(String.valueOf(billId.getType()));
		row.createCell(2).setCellValue(ctx.getUserName());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(out);
		wb.write(zip);
		wb.close();
		zip.close();
		return out.toByteArray();
	}
}
