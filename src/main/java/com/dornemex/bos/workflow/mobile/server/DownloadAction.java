/*
 * Sends bytes back through the servlet response that DispatcherContext holds for the current
 * request, with the ERP Context read from the session attribute "XTContext". download streams an
 * attachment's stored content, and outProcessDiagram writes the diagram image of a process
 * instance, found directly or through a bill id. getImage fetches the address given in the "url"
 * parameter and relays its body, using readInputStream to drain the connection into a byte array.
 * Each method ends the request itself, either by writing the body or by sendError with status 500.
 */
package com.dornemex.bos.workflow.mobile.server;

import com.dornemex.bos.Context;
import com.dornemex.mbos.dispatcher.DispatcherContext;
import com.dornemex.bos.ctrl.kdf.data.logging.Logger;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.monitor.IWfProcDiagramEncoderFacade;
import com.dornemex.bos.workflow.monitor.WfFacadeUtilFactory;
import com.dornemex.bos.workflow.monitor.WfProcDiagramEncoder;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DownloadAction {
    
    /**
     * Writes the content of the attachment whose FID is the "id" parameter, looked up through
     * WorkflowServerBSFInstance with the session's context.
     */
    public void download() throws IOException{
        
        HttpServletRequest request = DispatcherContext.getHttpServletRequest(); 
        HttpServletResponse response = DispatcherContext.getHttpServletResponse(); 
        HttpSession session = request.getSession();
        // The context is taken from the session as it is and handed on unchecked.
        Context ctx = (Context) session.getAttribute("XTContext");        
        
        WorkflowServerBSFInstance service = WorkflowServerBSFInstance.getInstance(ctx);
        
        String id = request.getParameter("id");
        String type = request.getParameter("type");
        
        
        byte[] bytes = null;
        // Any failure of the lookup, errors included, prints its stack trace and answers 500
        // before anything is written, so the client never gets a partial file.
        try {
            bytes = service.getAttachmentAsBytes(id,type);
        }
        catch (Throwable t) {
            t.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        
        // A missing attachment row (getAttachmentAsBytes returns null) still answers normally,
        // with an empty octet-stream body rather than an error status.
        if (bytes == null) {
            response.setContentType("application/octet-stream;charset=UTF-8");
            bytes = new byte[0];
            response.getOutputStream().write(bytes);
            response.getOutputStream().flush();
            
        }
        else {
            response.setContentType("application/octet-stream;charset=UTF-8");
            response.getOutputStream().write(bytes);
            response.getOutputStream().flush();
            
        }
    }
    
    
    /**
     * Writes a process diagram image; the instance id comes from "procInstId", or, when that
     * parameter is absent, from the first process instance linked to the "billid" bill.
     */
    public void outProcessDiagram() throws IOException {

        HttpServletRequest 
         request = DispatcherContext.getHttpServletRequest(); 
        HttpServletResponse response 
            = DispatcherContext.getHttpServletResponse(); 
        HttpSession session = request.getSession();
        
        String procInstId = request.getParameter("procInstId");
        
        Context ctx = (Context) session.getAttribute("XTContext");
        
        if(procInstId==null){
            String billid = request.getParameter("billid");
            try{
                
                // Instances that hold the bill are tried first; only when there are none does it
                // fall back to all instances of the business object.
                ProcessInstInfo[] procs = EnactmentServiceFactory.createEnactService(ctx).getProcessInstanceByHoldedObjectId(
                        billid);
                if (procs.length == 0) {
                    procs = EnactmentServiceFactory.createEnactService(ctx).getAllProcessInstancesByBizobjId(
                            billid);
                }
                // With no instance at all, procs[0] throws; the catch only logs it, and procInstId
                // stays null for the diagram steps below.
                procInstId = procs[0].getProcInstId();
            }catch(Exception e){
                Logger.error(e, e.getMessage());
            }
        }else{
            // The container has already decoded the parameter once; this second UTF-8 decode turns
            // an id the client encoded twice into plain text.
            procInstId = URLDecoder.decode(procInstId,"utf-8");
        }
        
        try {
            
            // First choice is the remote encoder's image bytes; any exception here, including one
            // while writing them out, leads to rendering the diagram locally in the catch below.
            IWfProcDiagramEncoderFacade facade = WfFacadeUtilFactory.createRemoteWfProcDiagramEncoder();
            byte[] bs = facade.getImage(procInstId);
            
            // No content type is set for the image anywhere in this method.
            ByteArrayOutputStream bis  = new ByteArrayOutputStream();
            bis.write(bs);
            
            bis.writeTo(response.getOutputStream());
           bis.close();
            
            
        } catch (Exception ex) {
            try {
                
                // The local encoder writes straight into the response stream; only if it fails too
                // is the error logged and 500 sent.
                WfProcDiagramEncoder encoder = new WfProcDiagramEncoder(procInstId, ctx);
                encoder.outputImage(response.getOutputStream(), true);
                
            } catch (Exception e) {
                Logger.error(e, e.getMessage());
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
    
    /**
     * Keeps the whole content in memory and returns it, an empty array for an empty stream; the
     * input is closed even when a read fails, so the caller must not use it afterwards.
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception{
        //创建一个字节输出缓冲
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        //每次读取的缓冲区
        byte[] buffer = new byte[1024];
        //每次实际读取的长度，为-1时代表全部读取完毕
        int len = 0;
        try {
            while( (len = inStream.read(buffer)) != -1 ){
                //把读到的数据写入输出流，len代表本次读取的长度
                outStream.write(buffer, 0, len);
            }
        } finally {
            //关闭输入流
            inStream.close();
        }
        //返回读取到的全部字节
        return outStream.toByteArray();
    }
    
    /**
     * Relays the body found at the address in the "url" parameter to the client as an octet
     * stream.
     */
    public void getImage() throws IOException {

        System.out.println("11111111111111111download");
        HttpServletRequest 
         request = DispatcherContext.getHttpServletRequest(); 
        HttpServletResponse response 
            = DispatcherContext.getHttpServletResponse(); 
        HttpSession session = request.getSession();
        
        
        String urls = request.getParameter("url");
        System.out.println("11111111111111111urls"+urls);
        // Only a non-empty value is decoded, with URLDecoder's charset-less form, so the platform
        // default charset applies; a missing or empty value reaches new URL below, fails there and
        // ends in 500.
        if(!StringUtils.isEmpty(urls)){
            
            urls = URLDecoder.decode(urls);
        }
        
        Context ctx = (Context) session.getAttribute("XTContext");
        ByteArrayOutputStream baos=null;
        byte[] bytes = null;
        

        
        try {
            System.out.println("2222222222"+urls);
            URL url=new URL(urls);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.setRequestMethod("GET");  
            //设置连接超时为5秒  
            conn.setConnectTimeout(5*1000);  
            //得到输入流  
            InputStream inStream = conn.getInputStream();  
            //获取字节数组  
            bytes   = readInputStream(inStream);         

            System.out.println("333333333=="+bytes.length);
            
        }
        catch (Throwable t) {
            // Any failure while connecting or reading, including an error status, which makes
            // HttpURLConnection.getInputStream throw, ends in 500 with nothing written.
            t.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        if (bytes == null) {
            
            response.setContentType("application/octet-stream;charset=UTF-8");
            bytes = new byte[0];
            
            response.getOutputStream().write(bytes);
            response.getOutputStream().flush();
            
        }
        else {
            
            // The fetched bytes are sent as they are; the remote content type is not passed on.
            response.setContentType("application/octet-stream;charset=UTF-8");
            response.getOutputStream().write(bytes);
            response.getOutputStream().flush();
            
        }
    }

}
