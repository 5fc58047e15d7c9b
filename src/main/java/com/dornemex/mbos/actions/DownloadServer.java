/*
 * Serves file contents as byte arrays to callers that pass request parameters in a map, with every
 * public method taking its BOS context from the current session. download fetches an attachment
 * through the business framework and can shrink it to a 60x60 image. downloadxt looks up a content
 * blob by ID across five tables in a fixed order. yslist reflectively calls an Excel converter and
 * rebuilds its unpacked output as workbook bytes. exportPdf picks a data provider by reflection
 * and renders a PDF template into memory.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.ctrl.bizshare.ConnectException;
import com.dornemex.bos.ctrl.common.util.ZipUtil;
import com.dornemex.bos.ctrl.report.forapp.kdnote.client.KDNoteHelper;
import com.dornemex.bos.ctrl.report.forapp.kdnote.webserver.IContextProvider;
import com.dornemex.bos.ctrl.report.forapp.kdnote.webserver.KDNoteWebServerHelper;
import com.dornemex.bos.ctrl.reportone.kdrs.biz.IBizContext;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.framework.util.CommonDataProvider;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.service.BizFrameWorkService;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.ImageScale;
import com.dornemex.mbos.util.StringUtils;
import com.dornemex.mbos.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 附件下载服务
 */
public class DownloadServer {

	private Logger logger = Logger.getLogger(DownloadServer.class);

	/**
	 * Supplies the numbers that compressimg turns into temporary file names.
	 */
	private final SecureRandom random = new SecureRandom();

	/**
	 * Returns a new instance on every call and ignores the context argument, because each method
	 * reads its context from the session instead.
	 */
	public static DownloadServer getInstance(Context ctx) {
		DownloadServer instance = new DownloadServer();
		return instance;
	}

	/**
	 * Returns null when the handler yields no bytes. Otherwise, if needscale is present with any
	 * value at all, the attachment is decoded, resized to 60x60 and re-encoded in the requested
	 * type; any failure in that step is only logged, so the caller gets the unscaled bytes.
	 */
	@SuppressWarnings("rawtypes")
	public byte[] download(Map map) throws IOException{
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		
		String bostype = (String) map.get("bostype");
		String needscale = (String) map.get("needscale");
		String id = (String) map.get("id");
		// The id is URL-decoded as UTF-8, so %2B becomes +; this runs outside the try, so a
		// decoding failure propagates unwrapped.
		id = URLDecoder.decode(id, "utf-8");
		
		// Defaults to jpg and doubles as the ImageIO format name when a scaled image is
		// re-encoded.
		String type = "jpg";
		if  (map.get("type") != null){
			type =  (String) map.get("type");
		}		
		String handlername = (String) map.get("handlername");
		byte[] bytes = null;
		try {
			long time1 = System.currentTimeMillis(); // 取出系统当前时间
			// Invokes getAttachmentAsBytes on the handler named by handlername for the given
			// bostype, passing the decoded id as the only argument.
			bytes = (byte[]) BizFrameWorkService.getInstance(ctx).invokeEditBiz(
					bostype, handlername, "getAttachmentAsBytes", null,
					new Object[] {  id});
			long time2 = System.currentTimeMillis(); // 取出系统当前时间
			System.out.println("下载附件 :"+handlername+" 耗时："+(time2-time1));
			
			// 如果大于2M并且不是jpg图片
			if (bytes != null && bytes.length > 2*1024*1024 && !type.equals("jpg")){
				if (type.equals("jpg")){
				}				
			}	 
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			// Any failure, including errors, is logged and then rethrown in the form that
			// wrapMbosException builds from it and the session context.
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}finally{
			
		}
		
		if (bytes == null) {
			return bytes;
		}
		if (needscale != null) {
			try {
				BufferedImage bi = ImageIO.read(new ByteArrayInputStream(bytes));
				
				BufferedImage  destImage = ImageScale.resizeFix(bi,60,60);
				ByteArrayOutputStream bao = new ByteArrayOutputStream();			
				// If ImageIO has no writer for type, write returns false and bao stays empty, so
				// an empty array is returned.
				ImageIO.write(destImage,type,bao);
				bytes = bao.toByteArray();
			}catch(Exception e) {
				logger.error(e.getMessage(), e);
			} 
		}
		return bytes;
	}
	
	/*
	 * 压缩图片
	 */
	@SuppressWarnings("unused")
	private byte[] compressimg(String ftype,byte[] data) {
		// Only png, jpg and jpeg (any case) are recompressed; other types, and any exception,
		// return data unchanged. The work goes through disk: data is written to a random-named
		// file under the download folder beneath EAS_HOME, Thumbnailator writes a lower-quality
		// copy prefixed with new, and that copy is read back before both files are deleted.
		if ("png".equalsIgnoreCase(ftype)
				|| "jpg".equalsIgnoreCase(ftype) || "jpeg".equalsIgnoreCase(ftype)){
			try{
				String eashome = System.getProperty("EAS_HOME");
				String path  =  eashome  + "/server/deploy/eas.ear/mbos_eas.war/download";		
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = null;
				File filenew = null;
				// 构建文件名称
				do {
					// Math.abs(Long.MIN_VALUE) is still negative, so that one value is mapped to 0
					// to keep the name made of digits; names are drawn again while the plain name
					// is already taken.
					long l = random.nextLong();
					if (l == Long.MIN_VALUE) {
						l = 0;
					} else {
						l = Math.abs(l);
					}	
					String name = Long.toString(l);
					if (ftype != null) {
						name += "." + ftype;
					}
					// 得到新文件
					file = new File(path + "/" + name);
					filenew = new File(path + "/new" + name);
					
				} while (file.exists());
				// 写入文件
				FileUtils.writeFile(file.getAbsolutePath(), data);
				// scale(1) keeps the pixel dimensions, so only the encoding quality is lowered, to
				// 0.25.
				Thumbnails.of(file).scale(1).outputQuality(0.25f).toFile(filenew);
 				FileInputStream fis = new FileInputStream(filenew);
				//将输入流写入输出流
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies the compressed file in 1024-byte chunks until read returns -1 at end of
				// file.
				while ((count = fis.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}				
				// 关闭流
				fis.close();
				bos.close();
				data = bos.toByteArray(); //转换成内存流		
				
				// 删除文件
				filenew.delete();
				file.delete();
			}catch(Exception e){
				logger.error("lightapp compressimg error :: " + e.getMessage(),e);
			}
		}
		return data;
	}
	
	/**
	 * Loads MbgConvertExcelFacade by name at run time, builds it with the session context and
	 * calls convert with the bill ID parsed by BOSUuid.read. ZipUtil unpacks the result into a
	 * stream that is parsed as an XLSX workbook and written back out as bytes. Any failure,
	 * including a missing class, is logged and yields null, since bytes is set only at the last
	 * step.
	 */
	@SuppressWarnings("rawtypes")
	public byte[] yslist(Map map) throws IOException{
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		
		String billid = (String) map.get("billid");
		byte[] bytes = null;
		InputStream is  = null;
		XSSFWorkbook xfb = null;
		try {
			Class<?> mbgConvertExcelclazz = Class
					.forName("com.dornemex.eas.ma.mbg.MbgConvertExcelFacade");
			// 取得convert(BOSUuid)方法
			Method method = mbgConvertExcelclazz.getMethod("convert",BOSUuid.class);
			
			Object mbgConvertExcelInstance = mbgConvertExcelclazz.getConstructor(Context.class).newInstance(ctx);
			// 返回方法结果, 第一个参数为对象实例	
			byte[] convertedBytes =  (byte[]) method.invoke(mbgConvertExcelInstance, BOSUuid.read(billid));
			// 根据上面的结果，获取excel文件数据流，具体如何处理，可以查看ZipUtil这个类
			is = ZipUtil.unpack(convertedBytes);
			
			// 读取excel
			xfb = new XSSFWorkbook(is);
			
			// 将excel流写为字节数组
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			xfb.write(os);
			bytes = os.toByteArray();
			
		} catch (Throwable e) {
			logger.error("yslist  error :: "+e.getMessage(), e);
			return bytes;
		}finally{
			// The finally block runs even after the catch returns, closing the workbook before the
			// stream; an IOException from either close propagates out of the method.
			if (xfb != null){
				xfb.close();
			}
			if (is != null){
				is.close();
			}
		}
		return bytes;
	}
	
	/**
	 * 按ID依次在附件、公文和合同内容表中查找文件内容
	 * @param map
	 * @return
	 * @throws IOException
	 * @throws BOSException 
	 * @throws SQLException 
	 */
	public byte[] downloadxt(Map map) throws IOException, BOSException, SQLException{
		// Tables are tried in order: bill attachments, dispatched documents, received documents,
		// documents, contract content. The first table with any row for the ID decides the result,
		// and if it has several rows, the blob of the last row is returned. Null comes back when
		// no table matches.
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		
		String id = (String) map.get("contentid");
		// Decoded as UTF-8 so that the same ID value is used against every table.
		id = URLDecoder.decode(id, "utf-8");
		String sql = "select FileData from T_BAS_BillAttachment where FID =?";		
		IRowSet countRowSet = null;	   	    
		countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] {id});
		byte[] result = null;		
		if (countRowSet.size() > 0){
			while(countRowSet.next()){	
				Blob blob = null;
				blob = countRowSet.getBlob(1);				
				// JDBC blob positions start at 1, so getBytes(1, length) reads the blob from its
				// first byte.
				result =  blob.getBytes(1, (int) blob.length());
			}
			return result;
		}
		
		 sql = "select FDocEntity from T_CP_DocDispatch where FID =?";		
		 countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] {id});
		 if (countRowSet.size() > 0){
			while(countRowSet.next()){	
				
				Blob blob = null;
				blob = countRowSet.getBlob(1);
				
				result =  blob.getBytes(1, (int) blob.length());
			}
			return result;
		}
		 sql = "select FDocEntity from T_CP_DocReceive where FID =?";		
		 countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] {id});
		 if (countRowSet.size() > 0){
			while(countRowSet.next()){	
				
				Blob blob = null;
				blob = countRowSet.getBlob(1);
				
				result =  blob.getBytes(1, (int) blob.length());
			}
			return result;
		}
		 sql = "select fdocentity from T_CP_Document where FID =?";		
		 countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] {id});
		 if (countRowSet.size() > 0){
			while(countRowSet.next()){					
				Blob blob = null;
				blob = countRowSet.getBlob(1);				
				result =  blob.getBytes(1, (int) blob.length());
			}
			return result;
		}
		sql = "select FContentFile  from T_CON_ContractContent where FID =?";		
		 countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] {id});
		 if (countRowSet.size() > 0){
			while(countRowSet.next()){	
				Blob blob = null;
				blob = countRowSet.getBlob(1);				
				result =  blob.getBytes(1, (int) blob.length());
			}
			return result;
		}
		
		return result;
	}

	/**
	 * Each of the four parameters is URL-decoded only when non-empty. billID becomes the only
	 * entry of the ID list handed to the data provider.
	 */
	public byte[] exportPdf(Map map) throws IOException {     
        		
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		
		logger.error("::::::::exportPdf:::::::::;");
		
        String billID = (String) map.get("billID");
    	if (!StringUtils.isEmpty(billID)) {
    		billID = URLDecoder.decode(billID, "utf-8");		
    	}
    	String tdTemplateName = (String) map.get("tdTemplateName");
       	if (!StringUtils.isEmpty(tdTemplateName)) {
            tdTemplateName = URLDecoder.decode(tdTemplateName, "utf-8");
    	}
        String dataProviderStr = (String) map.get("dataProvider");
        if (!StringUtils.isEmpty(dataProviderStr)) {
            dataProviderStr = URLDecoder.decode(dataProviderStr, "utf-8");		
    	}
        String tdQueryPK = (String) map.get("tdQueryPK");
       	if (!StringUtils.isEmpty(tdQueryPK)) {
            tdQueryPK = URLDecoder.decode(tdQueryPK, "utf-8");
    	}
   	
       	logger.error("::::::::exportPdf:::::::::;" + billID +";" + tdTemplateName+";" + dataProviderStr+";" + tdQueryPK);
           
    	List idList = new ArrayList();   	
    	idList.add(billID);

    	IMetaDataPK tdQuery = null;
    	// When tdQueryPK is absent, tdQuery stays null and that null is passed to the provider
    	// constructors.
    	if (tdQueryPK != null) {
			tdQuery = new MetaDataPK(tdQueryPK);
    	}
    	Object dataProvider = null;   
		if (!StringUtils.isEmpty(dataProviderStr)) {
			try {
				// Every declared constructor is matched against three shapes: (List), (List,
				// IMetaDataPK) and (Context, List, IMetaDataPK). Each match builds a fresh
				// instance, so when several constructors match, the last one in the array wins;
				// when none matches, dataProvider stays null. getConstructor finds only public
				// constructors, so a matching non-public one raises an exception that becomes an
				// IOException.
				Constructor[] ctor = Class.forName(dataProviderStr).getDeclaredConstructors();
				logger.error("-------start--------dataprovider is " + dataProvider);

				for (int i = 0; i < ctor.length; i++) {
					Class[] paramTypes = ctor[i].getParameterTypes();
					if (paramTypes.length == 1 && "java.util.List".equals(paramTypes[0].getName())) {
						dataProvider =  Class.forName(dataProviderStr).getConstructor(paramTypes).newInstance(idList);						    
						logger.error("construct " + i+ " has one paramter");
																
					}
					
					if (paramTypes.length == 2 && "java.util.List".equals(paramTypes[0].getName())
							&& "com.dornemex.bos.metadata.IMetaDataPK".equals(paramTypes[1].getName())) {
						dataProvider =  Class.forName(dataProviderStr).getConstructor(paramTypes).newInstance(idList, tdQuery);							
						logger.error("construct " + i+ " has two paramter");		    		   
					}
					
					if (paramTypes.length == 3 && "com.dornemex.bos.Context".equals(paramTypes[0].getName()) &&
							"java.util.List".equals(paramTypes[1].getName())
							&& "com.dornemex.bos.metadata.IMetaDataPK".equals(paramTypes[2].getName())) {
						dataProvider =  Class.forName(dataProviderStr).getConstructor(paramTypes).newInstance(ctx, idList, tdQuery);							
						logger.error("construct " + i+ " has two paramter");		    		   
					}
				}
				logger.error("------end---------dataprovider is " + dataProvider);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e);
			}		
		} else {
			// Without a provider class name, the generic provider is built from the same ID list
			// and query.
			dataProvider = new CommonDataProvider(idList, tdQuery);
		}
         
		
        KDNoteWebServerHelper helper = new KDNoteWebServerHelper();
        helper.setBosContext(ctx);
        // The supplied bosCtx is ignored and the business context is built from the session
        // context captured above; a ConnectException is rethrown unchecked.
        helper.setContextProvider(new IContextProvider() {

            @SuppressWarnings("unused")
			public IBizContext getBizContext(Context bosCtx) {
                IBizContext bizCtx = null;
				try {
					bizCtx = KDNoteHelper.makeContext(ctx);
				} catch (ConnectException e) {
					logger.info("ConnectException");
					e.printStackTrace();
					throw new RuntimeException(e);
				}
                return bizCtx;
            }
        });        
         
        // 设置输出流
        ByteArrayOutputStream  outputStream = new ByteArrayOutputStream();
 
        // 导出PDF
        try {
            // The PDF is written into the in-memory stream; any failure is logged and rethrown as
            // an IOException, so partial output is never returned.
            helper.exportPDF(tdTemplateName, dataProvider, outputStream);
        }
        catch (Exception ex) {            
            logger.debug("exportPDFError:::::" + ex.getMessage());
            logger.error("exportPDFError:::::",ex);
            throw new IOException(ex);
        }         
		return outputStream.toByteArray();
    }
}
