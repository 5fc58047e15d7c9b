/*
 * Converts that spreadsheet XML into an .xlsx file. xmlToExcel parses with SAXHandler, then
 * handleSheet creates one sheet per parsed worksheet. handleRow widens a copy of each row with
 * empty placeholder cells for merged spans so that values land in their real columns. writeCell
 * writes that copy and adds merged regions computed from the originals. handleRow and writeCell
 * use the sheet field, so handleSheet must set it first.
 */
package com.dornemex.mbos.xmltoexcel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.xml.sax.SAXException;

public class XmlConvertExcel {

	/**
	 * 输出文件的对象
	 */
	public Workbook workbook = null;
	
	public Sheet sheet = null;
	
	public CellStyle style = null;
	
	/**
	 * An in-memory XSSF workbook with one style, centered both ways, that every written cell
	 * shares.
	 */
	public XmlConvertExcel(){
		this.workbook = new XSSFWorkbook();
		style = this.workbook.createCellStyle();
		style.setAlignment(HorizontalAlignment.CENTER);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
	}
	
	public SAXHandler parseXmlData(String xmlPath) throws ParserConfigurationException, SAXException, IOException{
		File file = new File(xmlPath);
		
		SAXParserFactory parserFactor = SAXParserFactory.newInstance();
		// 禁止加载外部实体和外部DTD
		parserFactor.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactor.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactor.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		SAXParser parser = parserFactor.newSAXParser();
		
		SAXHandler handler = new SAXHandler();
		
		// The raw bytes are passed to the parser, which decodes them with the encoding the XML
		// declares.
		try (FileInputStream fis = new FileInputStream(file)) {
			parser.parse(fis, handler);
		}
				
		return handler;
	}
	
	public void xmlToExcel(String xmlPath, String outExcelPath) throws IOException, ParserConfigurationException, SAXException{
		
		// 每个sheet的名称，row，每行为cell所有值的集合数据集合
		SAXHandler handler = parseXmlData(xmlPath);
		
		// Builds every sheet in this.workbook before anything is written to disk.
		handleSheet(handler);
		
		try (FileOutputStream fout = new FileOutputStream(outExcelPath)) {
		
			this.workbook.write(fout);
		
			this.workbook.close();
		}
	}
	
	public void handleSheet(SAXHandler handler){
		
		//解决内存数据复用问题，将相同对象转换为新对象
		String listStr = JSONObject.toJSONString(handler.xmlSheetList);
		
		// The JSON copy means handleRow's insertions change copied rows, leaving
		// handler.xmlSheetList as parsed.
		List<List<XmlRow>> newXmlSheetList = JSON.parseObject(listStr, new TypeReference<List<List<XmlRow>>>(){});
		
		// 页一次遍历
		int sheetIndex = 0; 
		for(List<XmlRow> xmlRowList : newXmlSheetList){
			// Names pair with sheets by position in the handler's lists.
			String sheetName = handler.sheetNameList.get(sheetIndex);
			
			this.sheet = this.workbook.createSheet(sheetName);
			
			handleRow(xmlRowList);
			
			sheetIndex++;
		}
	}
	
	public void handleRow(List<XmlRow> xmlRowList){
		
		//解决内存数据复用问题，将相同对象转换为新对象
		String listStr = JSONObject.toJSONString(xmlRowList);
		// The copy is widened with placeholders for writing. The originals keep one entry per XML
		// cell, and per column covered from a row above, for the merge calculation.
		List<XmlRow> newXmlRowList = JSON.parseObject(listStr, new TypeReference<List<XmlRow>>(){});
		
		// 行遍历
		for(int i = 0; i<xmlRowList.size(); i++){
			
			XmlRow subsRow = xmlRowList.get(i);
			List<Integer>mergeAcrossList = subsRow.cellMergeAcrossList;
			List<Integer>mergeDownList = subsRow.cellMergeDownList;
			List<String> cellList = subsRow.cellList;
			
			XmlRow newSubsRow = newXmlRowList.get(i);
			List<String> newCellList = newSubsRow.cellList;
			List<Integer>newMergeAcrossList = newSubsRow.cellMergeAcrossList;
			List<Integer>newMergeDownList = newSubsRow.cellMergeDownList;
			
			// cellCount counts XML cells and addSum counts the MergeAcross placeholders inserted
			// so far, so cellCount + addSum is the current cell's column in newCellList.
			int cellCount = 0;
			int addSum = 0;
			
			//列遍历
			for(int j= 0; j<cellList.size(); j++){
				
				String cellValue = cellList.get(j);
				Integer cellMergeAcross = mergeAcrossList.get(j);
				Integer cellMergeDown = mergeDownList.get(j);
				
				//如果行合并列上的值不为0，则在新数组newCellList的相应位置插入空字符串占位
				if(cellMergeAcross != 0){
					// temp starts at the cell's own column, and each blank goes just after it; a
					// cell at column 2 with MergeAcross 2 gets blanks at 3 and 4.
					Integer temp = cellCount+addSum;
					for (int n = 0; n < cellMergeAcross; n++) {
						temp++;
						newCellList.add((temp), ""); // 按合并列数插入空值
						addSum++;
					}
				}
				
				//如果列合并行上的值不为0，则在下面被合并各行（不含被合并的格）相同列的位置插入空格占位
				if(cellMergeDown != 0){
					// addSum now includes this cell's placeholders, so subtracting them gives the
					// cell's own column: 2 + 2 - 2 = 2 in the example above.
					int column = cellCount + addSum - cellMergeAcross;
					for(int n = 0; n< cellMergeDown; n++){	
						// Needs cellMergeDown rows to exist below this one, or get throws
						// IndexOutOfBoundsException.
						XmlRow nextRow = xmlRowList.get(i+n+1);
						List<Integer> nextMergeAcrossList =  nextRow.cellMergeAcrossList;
						
						// Index in the row below at which this cell's column starts.
						int k = 0;
						// Each entry below covers 1 + its MergeAcross columns; with merges 0 and 1
						// the entries cover columns 0 and 1-2, so column 3 gives k = 2.
						for (int c = 0; k < nextMergeAcrossList.size() && c < column; k++) {
							c += 1 + nextMergeAcrossList.get(k);
						}
						// This changes the original rows below, which writeCell later reads for
						// merge ranges, and their copies, so it must run first.
						for (int m = 0; m <= cellMergeAcross; m++) {
							// Adds 1 + MergeAcross blanks with zero merges, all at k, so the
							// cell's full width is reserved ahead of the row's existing entries.
							nextRow.cellList.add(k, "");
							nextMergeAcrossList.add(k, 0);
							nextRow.cellMergeDownList.add(k, 0);
							newXmlRowList.get(i+n+1).cellList.add(k, "");
						}
					}
				}
				cellCount++;
			}
		
		}
		
		// Values come from the widened copy and merge ranges from the originals.
		writeCell(xmlRowList, newXmlRowList);
	}
	
	
	/**
	 * 实际写入的方法
	 * 
	 * @param xmlRowList
	 *            每行数据的集合
	 */
	public void writeCell(List<XmlRow> xmlRowList, List<XmlRow> newXmlRowList) {

		int rowCount = 0;
		int cellCount = 0;
				
		//为表格填写表内数值
		for (XmlRow subsRow : newXmlRowList) {
			// Cells are written by position in the widened row, so placeholders become empty cells
			// in the sheet.
			Row row = this.sheet.createRow(rowCount);
			cellCount = 0;
						
			for (String cellValue : subsRow.cellList) {
					
				Cell cell = row.createCell(cellCount);

				// 写入数值
				cell.setCellValue(cellValue);

				// 设置居中类型
				cell.setCellStyle(this.style);

				cellCount++;
			}

			rowCount++;
		}
		
		//为表格进行单元格合并
		rowCount = 0;
		cellCount = 0;
		// rowMerge sums the MergeAcross of earlier entries in the row, the extra columns they
		// span.
		int firstCoumn = 0;
		int endCoumn = 0;
		int rowMerge = 0;
		
		//为表格进行合并单元格
		for (XmlRow subsRow : xmlRowList) {
			cellCount = 0;
					
			for (String cellValue : subsRow.cellList) {

				// 获取合并列数进行赋值
				Integer mergeAcross = subsRow.cellMergeAcrossList.get(cellCount);
				Integer mergeDown = subsRow.cellMergeDownList.get(cellCount);

				if (mergeAcross != 0 || mergeDown != 0) {// 有合并才操作

					// 设置合并单元格开始到结束的格数
					firstCoumn = (rowMerge == 0 ? cellCount : cellCount + rowMerge);
					endCoumn = (rowMerge == 0 ? cellCount + mergeAcross : cellCount + rowMerge + mergeAcross);

					// 如果存在，上一行的合并单元格会影响到本行，本行减去合并数计算后会小于0
					if (endCoumn >= firstCoumn) {
						// 合并，合并单元格范围Coumn有相同
						CellRangeAddress region = new CellRangeAddress(rowCount, rowCount + mergeDown, firstCoumn,
								endCoumn);

						// The region covers rows rowCount to rowCount + mergeDown; an entry with
						// only MergeDown gives a one-column region.
						this.sheet.addMergedRegion(region);
					}
					
					if(mergeAcross != 0){
						rowMerge = rowMerge + mergeAcross;
					}
				}
				cellCount++;
			}
			// Column offsets apply only within one row.
			rowMerge = 0;
			rowCount++;
		}
		
		
	}
	
}
