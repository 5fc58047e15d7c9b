/*
 * A runtime exception carrying an ErrorCode plus detail text, a stack-trace string and an optional
 * timestamp, which can be round-tripped through a JSON error reply. Every constructor ends in one
 * of two full constructors. One renders the cause's stack trace; the other takes a stack string
 * already in hand, as fromJson does. Both set the timestamp only when MBOSVersion.INEAS is true.
 * When INEAS is false, they log the error unless its code is on a skip list. toJson builds the
 * reply map that fromJson reads back, and fromJson returns null for text that does not look like
 * such a reply.
 */
package com.dornemex.mbos.exception;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.utils.LogUtil;
import com.dornemex.mbos.utils.MBOSVersion;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class MBosException extends RuntimeException {
    private ErrorCode errorCode;
    private String detail;
    private String stack;
    private String timestamp;

    public MBosException(ErrorCode errorCode) {
        // The (String) cast picks the detail-string constructor over the Throwable one.
        this(errorCode,(String)null);
    }
    
    public MBosException(ErrorCode errorCode,Throwable cause) {
        // cause must not be null, since its message is read here.
        this(errorCode,cause.getMessage(),cause);
    }

    public MBosException(ErrorCode errorCode,String detail) {
        // The cast selects the stack-string constructor, so this exception stores a null stack and
        // getStack later renders its own trace.
        this(errorCode,detail,(String)null);
    }
    
    public MBosException(ErrorCode errorCode,String detail, Throwable cause) {
        super("错误码："+errorCode.getCode(),cause);
        this.errorCode = errorCode;
        this.detail = detail;
        // cause must not be null here, because getStack calls printStackTrace on it.
        this.stack = getStack(cause);
        timestamp = MBOSVersion.INEAS ? (System.currentTimeMillis()+"") : null;
        //定义的错误都不计入错误日志中
        if(!"Script_ExecuteException".equals(errorCode.getCode()) 
        		&& !"RedisReadException".equals(errorCode.getCode())
        		&& !"Login_Unlogined".equals(errorCode.getCode())
        		&& !"Login_Unknown".equals(errorCode.getCode())
        		&& !"Storage_FileNotExist".equals(errorCode.getCode()) 
        		&& !MBOSVersion.INEAS){
            // Logs a fresh trace of the current call site, then the detail and the stack.
            LogUtil.getLogger().error(new Exception().getStackTrace(), new Exception());
            LogUtil.getLogger().error(detail);
            LogUtil.getLogger().error(stack);
        }
    }
    
    public MBosException(ErrorCode errorCode,String detail, String stack) {
        super("错误码："+errorCode.getCode(), null);
        this.errorCode = errorCode;
        // The greedy pattern strips everything up to the last "Caused exception message is:", e.g.
        // "x Caused exception message is: y" becomes "y"; a null detail becomes empty.
        this.detail = detail == null ? "" : detail.replaceAll("[\\s\\S]*Caused exception message is:", "").trim();
        this.stack = stack;
        timestamp = MBOSVersion.INEAS ? (System.currentTimeMillis()+"") : null;
        //定义的错误都不计入错误日志中
        if(!"Script_ExecuteException".equals(errorCode.getCode()) 
        		&& !"RedisReadException".equals(errorCode.getCode())
        		&& !"Login_Unlogined".equals(errorCode.getCode())
        		&& !"Login_Unknown".equals(errorCode.getCode())
        		&& !"Storage_FileNotExist".equals(errorCode.getCode()) 
        		&& !"Login_PasswordWrong".equals(errorCode.getCode())
        		&& !MBOSVersion.INEAS){
            // Reached only when INEAS is false and the code is outside the skip list above, which
            // here also includes Login_PasswordWrong.
            LogUtil.getLogger().error(new Exception().getStackTrace(), new Exception());
            LogUtil.getLogger().error(detail);
            LogUtil.getLogger().error(stack);
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
    
    
    @Override
    public Throwable getCause() {
    	return super.getCause();
    }
    public String getStack() {
    	if(stack != null){
    		return stack;
    	}
        // With no stored stack, this exception's own trace is rendered, so the result is never
        // null.
        return getStack(this);
    }
    
    private String getStack(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter writer= new PrintWriter(sw);
        t.printStackTrace(writer);
        writer.flush();
        return sw.toString();
    }

    public String getDetail() {
        return detail;
    }
    
    public String getTimestamp(){
        return timestamp;
    }
    
    public void setTimestamp(String timestamp){
        this.timestamp = timestamp;
    }
    
    /**
     * 将Exception信息转换为json字符串
     */
    public String toJson(){
        HashMap<String,Object> map = new HashMap<String,Object>();
        // success is the string "false", which is exactly what fromJson checks for.
        map.put("success", "false");
        map.put("errorCode", errorCode.getCode());
        map.put("msg", errorCode.getMessage());
        map.put("timestamp",timestamp);
        String stack = getStack();
        if(this.detail != null){
            // Straight quotes become typographic ones, e.g. say "hi" becomes say “hi”.
            map.put("detail", detail.replaceAll("\"", "“").replaceAll("'", "’"));
        }
        // Only stacks longer than 1000 characters are cut and rewritten: a 1500-character stack
        // keeps its first 1000 characters, with quotes made typographic, newlines turned into <br>
        // and tabs into three spaces; shorter stacks go out unchanged.
        if(stack!= null && stack.length() > 1000){
        	stack = stack.substring(0, 1000);
        	stack = stack.replaceAll("\"", "“").replaceAll("'", "’").replaceAll("\n", "<br>").replaceAll("\t", "   ");
        }
        map.put("stack", stack);
        return new JSONObject(map).toJSONString();
    }
    public static MBosException fromJson(String json){
        // A cheap shape check that rejects most non-error text before any parsing.
        if(json == null || !json.startsWith("{") || !json.contains("errorCode")){
            return null;
        }
        try{
            JSONObject obj = JSON.parseObject(json);
            String success = obj.getString("success");
            if(!"false".equals(success)){
                return null;
            }
            String errorCode = obj.getString("errorCode");
            if(errorCode == null){
                return null;
            }
            
            String detail = obj.getString("detail");
            String stack = obj.getString("stack");
            // A missing or empty detail falls back to the msg field.
            detail = (detail != null && !("".equals(detail))) ? detail : obj.getString("msg");
            // When the detail contains an HTML page, everything from "response json is:" to the
            // end is removed.
            detail = detail != null && (detail.contains("<!DOCTYPE") || detail.contains("<html>")) ? detail.replaceAll("response json is:[\\s\\S]*", "") : detail;
            // Going through the stack-string constructor applies its detail cleanup and leaves the
            // cause null.
            MBosException mBosException = new MBosException(ErrorCode.lookupErrorCode(errorCode), detail, stack);
            if(obj.getString("timestamp") != null){
                mBosException.setTimestamp(obj.getString("timestamp"));
            }
            return mBosException;
        }catch(java.lang.Throwable t){
            //处理字符串被截断的情况
            if(json != null && json.indexOf("\"success\":\"false\"") > 0){
                // On any parse failure where the text still contains "success":"false", the raw
                // text becomes the detail under Other_Unknow.
                return new MBosException(ErrorCode.Other_Unknow, json);
            }
            return null;
        }
    }
}
