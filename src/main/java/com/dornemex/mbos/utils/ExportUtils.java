/*
 * Builds .xlsx files with Apache POI from a header list plus row data (lists of strings, a JSON
 * array, or rows grouped under keys) and sends them as an HTTP download. The usual path creates a
 * workbook with one sheet, writes the header on row 0 and the body below it, then hands off to
 * downLoad. downLoad serializes the workbook to memory, addDownLoadHeader sets the content type
 * and Content-Disposition, and the bytes are copied to the response stream. exportXls works on a
 * streaming SXSSFWorkbook, while the data-taking downLoad overloads build an in-memory
 * XSSFWorkbook. All methods are static and share no state.
 */
package com.dornemex.mbos.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExportUtils {

    /**
     * 导出 Excel
     */
    public static void exportXls(HttpServletResponse response,List header,List body,String moduleName) {
        // 1.创建工作簿
        SXSSFWorkbook workBook = new SXSSFWorkbook();
        Sheet sheet = workBook.createSheet("sheet1");
        /**
         * 2.创建头部
         */
        createHeader(header, workBook, sheet);
        /**
         * 3.创建内容
         */
        createBody(body, workBook, sheet);
        /**
         * 4.下载
         */
        downLoad(response,moduleName, workBook, sheet);
        // Removes the temporary files that back the streamed rows. It runs after downLoad returns,
        // and since downLoad catches IOException itself, a failed write does not skip it.
        workBook.dispose();
    }
    /**
     * Writes the header on row 0, columns 0 to n-1. The XSSFWorkbook overload below does the same;
     * each needs its own workbook type to call createCellStyle.
     */
    public static void createHeader(List<String> headers, SXSSFWorkbook workBook, Sheet sheet) {
        Row row = sheet.createRow(0);
        // Creating the style once and sharing it across cells adds one style to the workbook per
        // call, not one per cell.
        CellStyle style = workBook.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        for(int i=0;i<headers.size();i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue(headers.get(i));
            cell.setCellStyle(style);
        }
    }
    public static void createHeader(List<String> headers, XSSFWorkbook workBook, Sheet sheet) {
        Row row = sheet.createRow(0);
        CellStyle style = workBook.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        for(int i=0;i<headers.size();i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue(headers.get(i));
            cell.setCellStyle(style);
        }
    }

    /**
     * Body row i is written to sheet row i+1, below the header. String.valueOf turns a null
     * element into the text "null".
     */
    public static  void createBody(List<List<String>> bodies, SXSSFWorkbook workBook, Sheet sheet) {
        // Incrementing before createRow puts the first body row at row 1. For example, two body
        // lists land on rows 1 and 2.
        int rowIndex = 0;
        CellStyle style = workBook.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        for (int i = 0; i < bodies.size(); i++) {
            // 从第二行开始
            rowIndex++;
            Row row = sheet.createRow(rowIndex);
            // 设置内容
            List<String> each = bodies.get(i);
            // Rows may differ in length, and each row gets as many cells as its own list.
            for (int j = 0; j < each.size(); j++) {
                String cellValue = String.valueOf(each.get(j));
                Cell cell = row.createCell(j);
                cell.setCellValue(cellValue);
                cell.setCellStyle(style);
            }
        }
    }

    /**
     * The whole workbook is first written to memory so that Content-Length can be set before any
     * body bytes are sent. The name is "<moduleName>(yyyyMMdd).xlsx". An IOException is only
     * printed, which can leave a partly written response.
     */
    public static void downLoad(HttpServletResponse resp,String moduleName, SXSSFWorkbook workBook, Sheet sheet) {
        Date date = new Date();
        String exportDate = new SimpleDateFormat("yyyyMMdd").format(date);
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole file is built in memory here, so its size is known before anything is
            // sent.
            workBook.write(byteArrayOutputStream);

            // For example, moduleName "orders" gives "orders(" plus an eight-digit date plus
            // ").xlsx".
            String fileName = moduleName + "(" + exportDate + ")" + ".xlsx";

            // Headers must be set before getOutputStream is written to, because a committed
            // response ignores later header changes.
            addDownLoadHeader(resp, fileName);
            // 设置文件大小，将workbook转化的输出流写入响应进行下载
            resp.setContentLength(byteArrayOutputStream.size());
            ServletOutputStream out = resp.getOutputStream();
            byteArrayOutputStream.writeTo(out);
            byteArrayOutputStream.close();
            // The servlet stream is flushed but not closed, so closing it stays with the
            // container.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does the same steps as the SXSSFWorkbook overload above, for in-memory workbooks.
     */
    public static void downLoad(HttpServletResponse resp,String moduleName, XSSFWorkbook workBook, Sheet sheet) {
        Date date = new Date();
        String exportDate = new SimpleDateFormat("yyyyMMdd").format(date);
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            workBook.write(byteArrayOutputStream);

            String fileName = moduleName + "(" + exportDate + ")" + ".xlsx";
            addDownLoadHeader(resp, fileName);
            // 设置文件大小，将workbook转化的输出流写入响应进行下载
            resp.setContentLength(byteArrayOutputStream.size());
            ServletOutputStream out = resp.getOutputStream();
            byteArrayOutputStream.writeTo(out);
            byteArrayOutputStream.close();
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Lists are written to consecutive rows starting at bodyStartRow, one cell per element
     * starting at column 0.
     */
    public static void setBodyDate(Sheet sheet,CellStyle style,List<List<String>> bodydate,int bodyStartRow){
        // bodyStartRow is a parameter copy, so advancing it here does not change the caller's
        // value.
        for (List<String> list : bodydate) {
            Row row = sheet.createRow(bodyStartRow);
            bodyStartRow++;
            for (int i = 0; i < list.size(); i++) {
                Cell cell1 = row.createCell(i);
                cell1.setCellValue(list.get(i));
                cell1.setCellStyle(style);
            }
        }
    }
    /**
     * Columns follow header order, and each header entry is used as the JSON key. A key missing
     * from an object yields a null cell value. header must therefore be non-null here.
     */
    public static void setBodyDate(Sheet sheet,CellStyle style, List<String> header,JSONArray bodydate,int bodyStartRow){
        for (int i = 0; i < bodydate.size(); i++) {
            Row row = sheet.createRow(bodyStartRow);
            bodyStartRow++;
            // 取出json对象
            JSONObject json = bodydate.getJSONObject(i);
            for (int j = 0; j < header.size(); j++) {
                Cell cell1 = row.createCell(j);
                cell1.setCellValue(json.getString(header.get(j)));
                cell1.setCellStyle(style);
            }
        }
    }




    /**
     * 导出支持二维数据
     */
    public static void downLoad(HttpServletResponse response, String fileName, List<String> header,List<List<String>> bodydate) {
        // A null or empty name is replaced by a "yyyy-MM-dd HH:mm:ss" timestamp. downLoad then
        // adds the date suffix, and addDownLoadHeader percent-encodes its spaces and colons.
        if (fileName == null || fileName.length() <= 0) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fileName = format.format(c.getTime());
        }
        XSSFWorkbook workBook = new XSSFWorkbook();
        Sheet sheet = workBook.createSheet("sheet1");
        // The header is optional here. Without one, no header row is written and the body starts
        // at row 0.
        if (header != null) {
            createHeader(header, workBook, sheet);
        }
        CellStyle style = workBook.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        // 防止没有传入表头却有body的情况
        int bodyStartRow = 0;
        int columnNum = 0;
        columnNum = header == null || header.size() == 0 ? columnNum : header.size();
        columnNum = bodydate == null || bodydate.size() == 0 ? columnNum : bodydate.get(0).size();
        // The body starts at row 1 only when the header is non-null and non-empty.
        bodyStartRow = header == null || header.size() == 0 ? bodyStartRow : 1;

        setBodyDate(sheet,style,bodydate,bodyStartRow);
        downLoad(response,fileName,workBook,sheet);
    }
    /**
     * 导出支持二维数据，合并单元格
     */
    public static void downLoad(HttpServletResponse response, String fileName, List<String> header, Map<String, List<List<String>>> map) {
        XSSFWorkbook workBook = new XSSFWorkbook();
        Sheet sheet = workBook.createSheet("sheet1");
        // Unlike the list overload, this one needs a non-null header and gives fileName no
        // default.
        createHeader(header, workBook, sheet);

        // Despite its name, this counts sheet rows. It starts at 1 so the groups sit below the
        // header.
        int columnNum = 1;
        int startColumnNum = 0;
        int endColumnNum = 0;
        CellStyle style = workBook.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);


        // Groups are written in the map's iteration order, each as a run of consecutive rows.
        for (Map.Entry<String, List<List<String>>> m : map.entrySet()) {
            startColumnNum = columnNum;
            for (List<String> list : m.getValue()) {
                // 从第二行开始
                Row row = sheet.createRow(columnNum);// 创建行
                columnNum++;
                // Column 0 is kept for the group key. Elements 1 to 3 of each list go to columns 1
                // to 3 and element 0 is not written, so each list needs at least four elements or
                // get throws.
                Cell cell1 = row.createCell(1);
                cell1.setCellValue(list.get(1));
                cell1.setCellStyle(style);
                Cell cell2 = row.createCell(2);
                cell2.setCellValue(list.get(2));
                cell2.setCellStyle(style);
                Cell cell3 = row.createCell(3);
                cell3.setCellValue(list.get(3));
                cell3.setCellStyle(style);
            }
            // For example, a three-row group starting at row 1 fills rows 1 to 3 and leaves
            // columnNum at 4, so endColumnNum is 3.
            endColumnNum = columnNum - 1;
            // A one-row group is not merged, because POI rejects a merged region of a single cell.
            if (m.getValue().size() == 1) {
                sheet.getRow(startColumnNum).createCell(0).setCellValue(m.getKey());
                continue;
            }
            // The key goes in the top cell of the range, which is the cell Excel shows for a
            // merged region.
            sheet.getRow(startColumnNum).createCell(0).setCellValue(m.getKey());

            /**
             * 合并单元格
             */
            sheet.addMergedRegion(new CellRangeAddress(startColumnNum, endColumnNum, 0, 0)); // 第一列合并
        }
        downLoad(response,fileName,workBook,sheet);
    }
    /**
     * 导出支持二维数据
     */
    public static void downLoad(HttpServletResponse response, String fileName, List<String> header, JSONArray bodydate) {
        if (fileName == null || fileName.length() <= 0) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fileName = format.format(c.getTime());
        }
        XSSFWorkbook workBook = new XSSFWorkbook();
        Sheet sheet = workBook.createSheet("sheet1");
        // header must be non-null here, because both createHeader and setBodyDate iterate over it.
        createHeader(header, workBook, sheet);
        CellStyle style = workBook.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        // 防止没有传入表头却有body的情况
        int bodyStartRow = 0;
        int columnNum = 0;
        columnNum = header == null || header.size() == 0 ? columnNum : header.size();
        columnNum = bodydate == null || bodydate.size() == 0 ? columnNum : bodydate.size();
        bodyStartRow = header == null || header.size() == 0 ? bodyStartRow : 1;
        // Cells are looked up by header name, so the column order follows the header, not the JSON
        // objects.
        setBodyDate(sheet,style,header,bodydate,bodyStartRow);
        downLoad(response,fileName,workBook,sheet);
    }




    /**
     *  下载之前的预操作
     * @param resp 相应的resp
     * @param fileName 文件名
     */
    public static void addDownLoadHeader( HttpServletResponse resp, String fileName){
        //  相应格式
        resp.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // 设置response的Header
        try {
            // URLEncoder uses form encoding and turns spaces into "+". Replacing them gives "%20",
            // so "a b.xlsx" becomes "a%20b.xlsx". Non-ASCII characters become percent-encoded
            // UTF-8 bytes.
            fileName = URLEncoder.encode(fileName,"UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String befoer = "attachment;filename=";
        // addHeader appends rather than replaces, so calling this twice on one response sends two
        // Content-Disposition headers.
        resp.addHeader("Content-Disposition", befoer + fileName);
        resp.setCharacterEncoding("utf-8");
    }

    /**
     * 自动调整合适的列宽
     */
    public static void setSizeColumn(Sheet sheet, int size) {
        // Each column's starting width is its current width divided by 150. The loop keeps the
        // larger of that and the longest string cell's byte length, then multiplies by 256, POI's
        // unit of 1/256 character. For example, a width of 3000 starts at 20, and a 25-byte cell
        // raises it to 25, set as 6400.
        for (int columnNum = 0; columnNum < size; columnNum++) {
            int columnWidth = sheet.getColumnWidth(columnNum) / 150;
            for (int rowNum = 0; rowNum < sheet.getLastRowNum() + 1; rowNum++) {
                Row currentRow;
                // Missing rows are created as a side effect, so every row up to getLastRowNum
                // exists afterwards.
                if (sheet.getRow(rowNum) == null) {
                    currentRow = sheet.createRow(rowNum);
                } else {
                    currentRow = sheet.getRow(rowNum);
                }
                if (currentRow.getCell(columnNum) != null) {
                    Cell currentCell = currentRow.getCell(columnNum);
                    // Code 1 is POI's STRING cell type, so numeric and formula cells do not affect
                    // the width.
                    if (currentCell.getCellType().getCode() == 1) {
                        // getBytes uses the platform default charset, so a multibyte character can
                        // count as more than one unit.
                        int length = currentCell.getStringCellValue().getBytes().length;
                        if (columnWidth < length) {
                            columnWidth = length;
                        }
                    }
                }
            }
            sheet.setColumnWidth(columnNum, columnWidth * 256);
        }

    }
    /**
     * 设置某列格式为文本
     */
    public static void setColumnFormat(SXSSFWorkbook workBook, Sheet sheet, int column){
        CellStyle css = workBook.createCellStyle();
        DataFormat format = workBook.createDataFormat();
        // "@" is Excel's text format, so new values in this column are treated as text.
        css.setDataFormat(format.getFormat( "@" ));
        // column is 1-based here. For example, passing 3 styles sheet column index 2.
        sheet.setDefaultColumnStyle(column - 1,css);
    }
}
