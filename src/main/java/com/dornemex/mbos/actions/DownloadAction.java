/*
 * Serves attachment, document, Excel, PDF and log downloads over HTTP. Each public method reads
 * its parameters from the request in DispatcherContext and writes bytes to the response. download,
 * yslist, downloadxt and exportPdf need session info from SessionManager, whose context drives the
 * business call, query or export, and the wrapping of errors through ExceptionUtils. File names
 * under the attach directory below EAS_HOME pass through resolveAttachFile, which both the readers
 * and writeFile use to keep paths inside that directory. download can store its result there with
 * writeFile and send back the path instead of the content.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.mbos.dispatcher.DispatcherContext;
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
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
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

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DownloadAction {

	/**
	 * Timings and progress are logged at error level, so they appear under the usual log settings.
	 */
	private Logger logger = Logger.getLogger(DownloadAction.class);

	/**
	 * 安全随机数
	 */
	private final SecureRandom random = new SecureRandom();

	/**
	 * 附件下载对应的业务操作
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public void download() throws IOException {
		// 获取客户端请求
		HttpServletRequest request = DispatcherContext.getHttpServletRequest();

		HttpServletResponse response = DispatcherContext.getHttpServletResponse();

		// 获取用户上下文
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		// sessionInfo is used without a null check, so the request must belong to a signed-in
		// session.
		Context ctx = sessionInfo.getContext();

		// 业务对象类型
		String bostype = request.getParameter("bostype");
		// 是否需要缩放图片
		String needscale = request.getParameter("needscale");
		// 附件对应ID
		String id = request.getParameter("id");
		// 是否读取EAS附件目录下文件标记
		String readFileFromEas = request.getParameter("readFileFromEas");
		// id is required: a missing parameter makes URLDecoder.decode throw. The value is decoded
		// again on top of the container's own decoding, so a '+' in the id becomes a space and '%'
		// sequences are read a second time.
		id = URLDecoder.decode(id, "utf-8");
		// 上传文件时对应的附件类型
		String type = "jpg";
		// type serves both as the ImageIO writer name when scaling and as the file extension in
		// writeFile.
		if (request.getParameter("type") != null) {
			type = request.getParameter("type");
		}

		String handlername = request.getParameter("handlername");

		byte[] bytes = null;
		try {

			long time1 = System.currentTimeMillis();
			logger.error("开始 download invokeEditBiz:");
			System.out.println("开始 download invokeEditBiz:");
			// 调用BizFrameWorkService实现类的invokeEditBiz方法
			bytes = (byte[]) BizFrameWorkService.getInstance(ctx).invokeEditBiz(bostype, handlername, "getAttachmentAsBytes", null, new Object[] { id });

			long time2 = System.currentTimeMillis();
			logger.error("下载附件 :" + handlername + " 耗时：" + (time2 - time1));
			System.out.println("下载附件 :" + handlername + " 耗时：" + (time2 - time1));

			// 大附件压缩逻辑未启用
			if (bytes != null && bytes.length > 2 * 1024 * 1024 && !type.equals("jpg")) {
				type.equals("jpg");
			}

		} catch (Throwable t) {
			// Any Throwable, Errors included, is logged and rethrown as the wrapped exception, so
			// the response body is never written on this path.
			logger.error(t.getMessage(), t);
			// 包裹异常后统一抛出给客户端
			throw new ExceptionUtils(logger).wrapMbosException(t, ctx);
		}

		// A null result still gets a response, an empty octet stream.
		if (bytes == null) {
			response.setContentType("application/octet-stream;charset=UTF-8");
			// 返回空结果字节数组
			bytes = new byte[] {};
			response.getOutputStream().write(bytes);
			response.getOutputStream().flush();
			response.getOutputStream().close();
		} else {

			// Any value of needscale, even an empty one, turns scaling on. ImageScale.resizeFix
			// fits the image to 60 by 60. Any exception is logged, and the unscaled bytes are
			// sent.
			if (needscale != null) {
				try {
					BufferedImage bi = ImageIO.read(new ByteArrayInputStream(bytes));

					BufferedImage destImage = ImageScale.resizeFix(bi, 60, 60);

					ByteArrayOutputStream bao = new ByteArrayOutputStream();

					ImageIO.write(destImage, type, bao);

					bytes = bao.toByteArray();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			response.setContentType("application/octet-stream;charset=UTF-8");
			// With readFileFromEas set to "true", the bytes are saved as id.type under the attach
			// directory, and the body is that server path in the platform charset instead of the
			// content.
			if ("true".equals(readFileFromEas)) {
				String fileUrl = writeFile(bytes, id, type);
				response.getOutputStream().write(fileUrl.getBytes());
			} else {
				response.getOutputStream().write(bytes);
				response.getOutputStream().flush();
				response.getOutputStream().close();
			}

		}
	}

	/**
	 * 文件下载
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public void downloadFile() throws IOException {
		// 获取客户端请求
		HttpServletRequest request = DispatcherContext.getHttpServletRequest();

		HttpServletResponse response = DispatcherContext.getHttpServletResponse();

		String filename = request.getParameter("filename");
		// The name is decoded a second time, as in download, and a missing parameter makes this
		// throw.
		filename = URLDecoder.decode(filename, "utf-8");
		String eashome = System.getProperty("EAS_HOME");
		String path = eashome + "/server/deploy/eas.ear/mbos_eas.war/download/attach/";
		// The canonical file must lie inside the attach directory, or an IOException is thrown
		// before anything is opened.
		File file = resolveAttachFile(path, filename);
		FileInputStream fl = new FileInputStream(file);
		// The buffer is sized from the file length cast to int, and the whole file is held in
		// memory.
		byte[] bytes = new byte[(int) file.length()];
		fl.read(bytes);
		fl.close();
		if (bytes == null) {
			response.setContentType("application/octet-stream;charset=UTF-8");
			// 返回空结果字节数组
			bytes = new byte[] {};
			response.getOutputStream().write(bytes);
			response.getOutputStream().flush();
		} else {

			response.setContentType("application/octet-stream;charset=UTF-8");
			response.getOutputStream().write(bytes);
			response.getOutputStream().flush();
		}

	}

	/**
	 * 写文件
	 * 
	 * @param bys
	 *            文件内容
	 * @param id
	 *            id
	 * @param type
	 *            文件扩展名
	 * @return 文件路径
	 */
	private String writeFile(byte[] bys, String id, String type) throws IOException {

		String eashome = System.getProperty("EAS_HOME");
		// With EAS_HOME unset, the concatenation begins with "null".
		String path = eashome + "/server/deploy/eas.ear/mbos_eas.war/download/attach/";

		String file = path + id + "." + type;
		// Called only for its check: it throws if id.type would resolve outside the attach
		// directory, before any folder or file is created.
		resolveAttachFile(path, id + "." + type);
		// The folder is the part of the full path up to its last '/', so an id with slashes
		// creates subfolders. For example, id "a/b" and type "png" give the folder attach/a/ and
		// the file attach/a/b.png.
		path = file.substring(0, file.lastIndexOf("/") + 1);
		File folder = new File(path);
		if (!folder.exists() && !folder.isDirectory()) {
			folder.mkdirs();
		}

		// An existing file of the same name is overwritten.
		FileOutputStream outputStream = new FileOutputStream(file);
		BufferedOutputStream buf = new BufferedOutputStream(outputStream);
		buf.write(bys);
		buf.close();
		outputStream.close();
		return file;
	}

	/**
	 * 解析附件目录下的文件，文件须位于附件目录之内
	 * 
	 * @param base
	 *            附件目录
	 * @param name
	 *            文件名
	 * @return 文件
	 */
	private File resolveAttachFile(String base, String name) throws IOException {
		// Canonical paths collapse ".." and resolve links, so the prefix test compares real
		// locations. base must end with a separator, because name is appended directly.
		File baseDir = new File(base).getCanonicalFile();
		File target = new File(base + name).getCanonicalFile();
		// The separator is appended so that a sibling such as "attachX" does not pass the prefix
		// test, and so that a name resolving to the directory itself is rejected. For example,
		// "../x.png" resolves to download/x.png and throws.
		if (!target.getPath().startsWith(baseDir.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * 附件下载kkfile对应的业务操作
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public void kkfileDownload() throws IOException {
		// 获取客户端响应与请求
		HttpServletResponse response = DispatcherContext.getHttpServletResponse();

		HttpServletRequest request = DispatcherContext.getHttpServletRequest();

		// 附件文件名
		String fileName = request.getParameter("fileName");

		// The name is decoded a second time when present.
		fileName = fileName == null ? null : URLDecoder.decode(fileName, "utf-8");

		String eashome = System.getProperty("EAS_HOME");
		File filePath = resolveAttachFile(eashome + "/server/deploy/eas.ear/mbos_eas.war/download/attach/", fileName);
		FileInputStream in = new FileInputStream(filePath);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// The file is copied in 1 KB chunks into memory before one write to the response.
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		bos.flush();
		byte[] bys = bos.toByteArray();
		response.setContentType("application/octet-stream;charset=UTF-8");
		response.getOutputStream().write(bys);
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}

	/**
	 * 图片压缩
	 * 
	 * @param ftype
	 *            图片类型
	 * @param size
	 *            图片内容
	 * @return 压缩后的图片内容，失败时返回原内容
	 */
	private byte[] compressimg(String ftype, byte[] size) {
		// Only png, jpg and jpeg, in any case, are recompressed. Other types and null return the
		// input unchanged.
		if ("png".equalsIgnoreCase(ftype) || "jpg".equalsIgnoreCase(ftype) || "jpeg".equalsIgnoreCase(ftype)) {
			try {
				String eashome = System.getProperty("EAS_HOME");
				String path = eashome + "/server/deploy/eas.ear/mbos_eas.war/download";

				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = null;
				File filenew = null;
				String name;
				do {
					long l = this.random.nextLong();
					// Math.abs(Long.MIN_VALUE) is still negative, so that value is mapped to 0
					// first, which keeps the name free of a minus sign.
					if (l == -9223372036854775808L) {
						l = 0L;
					}
					l = Math.abs(l);
					name = Long.toString(l);
					if (ftype != null)
						name = name + "." + ftype;
					// The loop draws new random names until none exists in the download directory.
					// Only the source name is checked, not the "new" copy.
					file = new File(path + "/" + name);

					filenew = new File(path + "/" + "new" + name);
				} while (file.exists());

				FileUtils.writeFile(file.getAbsolutePath(), size);
				// scale(1F) keeps the pixel size, while outputQuality(0.25F) re-encodes at a low
				// quality to shrink the bytes.
				Thumbnails.of(new File[] { file }).scale(1F).outputQuality(0.25F).toFile(filenew);

				FileInputStream fis = new FileInputStream(filenew);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				byte[] b = new byte[1024];

				int n;

				while ((n = fis.read(b)) != -1) {
					bos.write(b, 0, n);
				}

				fis.close();
				bos.close();
				size = bos.toByteArray();
				// Both temporary files are deleted only after the new bytes have been read. An
				// exception before this point leaves them on disk.
				filenew.delete();
				file.delete();
			} catch (Exception e) {
				logger.error("lightapp compressimg error :: " + e.getMessage(), e);
			}

		}
		return size;
	}

	/**
	 * 导出Excel
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public void yslist() throws IOException {

		// 获取客户端请求
		HttpServletRequest request = DispatcherContext.getHttpServletRequest();
		HttpServletResponse response = DispatcherContext.getHttpServletResponse();

		// 获取用户上下文
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		Context ctx = sessionInfo.getContext();
		// The one-argument decode uses the platform default charset, and a missing billid makes it
		// throw.
		String billid = URLDecoder.decode(request.getParameter("billid"));
		byte[] bytes = null;
		XSSFWorkbook xfb = null;
		InputStream is = null;
		try {
			// The converter is found by name at run time, built with the session context and
			// called as convert(BOSUuid). A missing class or method surfaces as an exception that
			// is wrapped below.
			Class<?> mbgConvertExcelclazz = Class.forName("com.dornemex.eas.ma.mbg.MbgConvertExcelFacade");
			Method method = mbgConvertExcelclazz.getMethod("convert", BOSUuid.class);
			Object mbgConvertExcelInstance = mbgConvertExcelclazz.getConstructor(Context.class).newInstance(ctx);
			bytes = (byte[]) method.invoke(mbgConvertExcelInstance, BOSUuid.read(billid));
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			is = ZipUtil.unpack(bytes);
			xfb = new XSSFWorkbook(is);
			xfb.write(os);
			if (bytes == null) {
				response.setContentType("application/msexcel;charset=utf-8");
				// 返回空结果字节数组
				bytes = new byte[] {};
				response.getOutputStream().write(bytes);
				response.getOutputStream().flush();
				response.getOutputStream().close();
			} else {

				response.setContentType("application/msexcel;charset=utf-8");
				response.getOutputStream().write(os.toByteArray());
				response.getOutputStream().flush();
				response.getOutputStream().close();
			}

		}

		catch (Throwable e) {
			logger.error(e.getMessage(), e);
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		} finally {
			// The workbook and the unpacked stream are closed on every path, including after an
			// error has been wrapped.
			if (xfb != null) {

				xfb.close();
			}
			if (is != null) {

				is.close();
			}

		}

	}

	/**
	 * 通过文件ID把合同正文、合同预览、正文图档、会议平台/上收文管理/签报/来文登记的正文的文件流按下载的方式传文件给前端实现下载
	 * 
	 * @throws IOException
	 * @throws BOSException
	 * @throws SQLException
	 */
	@SuppressWarnings("resource")
	public void downloadxt() throws IOException, BOSException, SQLException {
		// 获取客户端请求
		HttpServletRequest request = DispatcherContext.getHttpServletRequest();

		HttpServletResponse response = DispatcherContext.getHttpServletResponse();

		// 获取用户上下文
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		Context ctx = sessionInfo.getContext();
		// 附件对应ID
		String id = request.getParameter("contentid");
		// contentid is required, and it is decoded a second time like the ids above.
		id = URLDecoder.decode(id, "utf-8");

		// 根据id判断业务对象，从而给sql赋值
		String sql = "select FileData from T_BAS_BillAttachment where FID = ?";

		IRowSet countRowSet = null;
		// Five tables are tried in turn: T_BAS_BillAttachment, T_CP_DocDispatch, T_CP_DocReceive,
		// T_CP_Document and T_CON_ContractContent. The first table that returns any row decides,
		// and the later ones are not queried.
		countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] { id });
		byte[] size = null;
		if (countRowSet.size() > 0) {
			while (countRowSet.next()) {
				Blob sx = null;
				sx = countRowSet.getBlob(1);
				// Blob offsets start at 1, and the length is cast to int. If several rows match,
				// the last row's content is kept.
				size = sx.getBytes(1, (int) sx.length());

			}
		} else {
			sql = "select FDocEntity from T_CP_DocDispatch where FID = ?";
			countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] { id });
			if (countRowSet.size() > 0) {
				while (countRowSet.next()) {
					Blob sx = null;
					sx = countRowSet.getBlob(1);
					size = sx.getBytes(1, (int) sx.length());

				}
			} else {
				sql = "select FDocEntity from T_CP_DocReceive where FID = ?";
				countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] { id });
				if (countRowSet.size() > 0) {
					while (countRowSet.next()) {
						Blob sx = null;
						sx = countRowSet.getBlob(1);
						size = sx.getBytes(1, (int) sx.length());

					}
				} else {

					sql = "select fdocentity from T_CP_Document where FID = ?";
					countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] { id });
					if (countRowSet.size() > 0) {
						while (countRowSet.next()) {
							Blob sx = null;
							sx = countRowSet.getBlob(1);
							size = sx.getBytes(1, (int) sx.length());

						}
					} else {

						sql = "select FContentFile  from T_CON_ContractContent where FID = ?";
						countRowSet = DbUtil.executeQuery(ctx, sql, new Object[] { id });
						if (countRowSet.size() > 0) {
							while (countRowSet.next()) {
								Blob sx = null;
								sx = countRowSet.getBlob(1);
								size = sx.getBytes(1, (int) sx.length());

							}
						}
					}

				}
			}
		}
		// An id found in none of the tables yields an empty octet stream.
		if (size == null) {
			response.setContentType("application/octet-stream;charset=UTF-8");
			// 返回空结果字节数组
			size = new byte[] {};
			response.getOutputStream().write(size);
			response.getOutputStream().flush();
			response.getOutputStream().close();

		}

		else {
			response.setContentType("application/octet-stream;charset=UTF-8");
			response.getOutputStream().write(size);
			response.getOutputStream().flush();
			response.getOutputStream().close();

		}
	}

	/**
	 * 导出pdf
	 */
	public void exportPdf() throws IOException {
		// 获取客户端请求
		HttpServletRequest request = DispatcherContext.getHttpServletRequest();

		HttpServletResponse response = DispatcherContext.getHttpServletResponse();

		// 获取用户上下文
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		Context ctx = sessionInfo.getContext();

		// billID and tdTemplateName are required. dataProvider and tdQueryPK are optional and stay
		// null when absent.
		String billID = URLDecoder.decode(request.getParameter("billID"), "utf-8");
		String tdTemplateName = URLDecoder.decode(request.getParameter("tdTemplateName"), "utf-8");
		String dataProviderStr = request.getParameter("dataProvider") == null ? null : URLDecoder.decode(request.getParameter("dataProvider"), "utf-8");
		String tdQueryPK = request.getParameter("tdQueryPK") == null ? null : URLDecoder.decode(request.getParameter("tdQueryPK"), "utf-8");
		logger.error("::::::::exportPdf:::::::::;" + billID + ";" + tdTemplateName + ";" + dataProviderStr + ";" + tdQueryPK);

		// The export covers exactly one bill, the given id.
		List idList = new ArrayList<String>();
		idList.add(billID);
		IMetaDataPK tdQuery = null;
		if (tdQueryPK != null) {
			tdQuery = new MetaDataPK(tdQueryPK);
		}

		Object dataProvider = null;
		if (!StringUtils.isEmpty(dataProviderStr)) {
			try {
				// Constructors of shape (List), (List, IMetaDataPK) and (Context, List,
				// IMetaDataPK) are accepted. When several match, the last match in declaration
				// order wins, and with none, dataProvider stays null. getConstructor finds only
				// public constructors, so a matching non-public one throws, and the error is
				// wrapped.
				Constructor[] ctor = Class.forName(dataProviderStr).getDeclaredConstructors();
				logger.error("-------start--------dataprovider is " + dataProvider);
				for (int i = 0; i < ctor.length; i++) {
					Class[] cl = ctor[i].getParameterTypes();
					if (cl.length == 1 && "java.util.List".equals(cl[0].getName())) {
						dataProvider = Class.forName(dataProviderStr).getConstructor(cl).newInstance(idList);
						logger.error("construct " + i + " has one paramter");
					}
					// 支持标准模板工具
					if (cl.length == 2 && "java.util.List".equals(cl[0].getName()) && "com.dornemex.bos.metadata.IMetaDataPK".equals(cl[1].getName())) {
						dataProvider = Class.forName(dataProviderStr).getConstructor(cl).newInstance(idList, tdQuery);
						logger.error("construct " + i + " has two paramter");
					}

					if (cl.length == 3 && "com.dornemex.bos.Context".equals(cl[0].getName()) && "java.util.List".equals(cl[1].getName()) && "com.dornemex.bos.metadata.IMetaDataPK".equals(cl[2].getName())) {
						dataProvider = Class.forName(dataProviderStr).getConstructor(cl).newInstance(ctx, idList, tdQuery);
						logger.error("construct " + i + " has two paramter");
					}
				}
				logger.error("------end---------dataprovider is " + dataProvider);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
			}
		} else {
			// Without a provider class, CommonDataProvider receives the id list and the query PK,
			// which may be null.
			dataProvider = new CommonDataProvider(idList, tdQuery);
		}

		KDNoteWebServerHelper helper = new KDNoteWebServerHelper();
		helper.setBosContext(ctx);
		helper.setContextProvider(new IContextProvider() {
			@Override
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

		// The content type is set before exporting, because exportPDF writes the PDF straight into
		// the response stream.
		response.setContentType("application/octet-stream;charset=UTF-8");
		try {
			helper.exportPDF(tdTemplateName, dataProvider, response.getOutputStream());
		} catch (Exception e) {
			logger.debug("exportPDFError:::::" + e.getMessage());
			logger.error("exportPDFError:::::", e);
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}

	public void downloadLog() throws IOException {
		// 获取客户端请求
		HttpServletRequest request = DispatcherContext.getHttpServletRequest();

		HttpServletResponse response = DispatcherContext.getHttpServletResponse();

		String serverInst = System.getProperty("EAS_INSTANCE_HOME");
		// Logs are read from the logs folder of the EAS_INSTANCE_HOME property.
		String path = serverInst + "/logs";
		File file = new File(path);
		File[] listFiles = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// Only the exact names apusic.log.0 and apusic0.log are accepted.
				if ("apusic.log.0".equals(name) || "apusic0.log".equals(name)) {
					return true;
				}
				return false;
			}
		});
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		// When no log file matches, this empty array is sent as the body.
		byte[] bys = new byte[] {};
		try {
			if (listFiles.length > 0) {

				// If both names exist, the one that listFiles returns first is sent.
				fis = new FileInputStream(listFiles[0]);
				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bos.flush();
				bys = bos.toByteArray();
			}
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (fis != null) {
				fis.close();
			}
		}

		response.setContentType("application/octet-stream;charset=UTF-8");
		response.getOutputStream().write(bys);
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}

}
