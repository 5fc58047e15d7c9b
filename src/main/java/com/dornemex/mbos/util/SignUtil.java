/*
 * Produces request signatures. An RSA private key is read from keyPath/eID.key and used to sign
 * UTF-8 text, and the signature is returned as Base64. getPubtoken hashes five sorted strings with
 * SHA-1, and genHmacSHA1 returns a Base64 HMAC-SHA1. getSignString depends on getPrivateKey, which
 * relies on FileUtil.readFile and RSAUtils to rebuild the key.
 */
package com.dornemex.mbos.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

/**
 * 接口签名工具类
 */
public class SignUtil
{
	/**
	 * 日志
	 */
	private static Logger logger = Logger.getLogger(SignUtil.class.getName());

	private SignUtil()
	{
	}
	
	/**
	 * 获取企业客户端的私钥
	 * 
	 * @param eID 客户端账套名
	 * 
	 * @throws Exception
	 *          私钥错误
	 */
	public static PrivateKey getPrivateKey(String eID,String keyPath) throws Exception
	{
		PrivateKey privateKey = null;
		// Example: eID e1 with keyPath /keys gives /keys/e1.key.
		String fileName = keyPath + '/' + eID + ".key";
		//读取私钥的文件内容
		try
		{
			// FileUtil.readFile(String) catches its own IOException and returns null, leaving
			// RSAUtils.restorePrivateKey to handle a missing or unreadable file.
			privateKey = RSAUtils.restorePrivateKey(FileUtil.readFile(fileName));
		}
		//文件不存在时
		catch (FileNotFoundException e)
		{
			// Each branch logs the failure and rethrows it as a checked Exception with a localized
			// message and the cause attached.
			logger.error(String.format("error message:can't find private key file[%s]!", fileName));
			throw new Exception(String.format("找不到企业客户的私钥文件[%s]!", fileName),e);
		}
		//读取文件出现异常
		catch (IOException  e)
		{
			logger.error(String.format("error message:private key file[%s] read error!", fileName));
			throw new Exception(String.format("读取企业客户的私钥文件[%s]出错!",fileName),e);
		}
		//解释私钥文件出现异常
		catch (Exception e)
		{
			logger.error(String.format("error message:private key file[%s] format error!", fileName));
			throw new Exception(String.format("解释企业客户的私钥文件[%s]出错!",fileName),e);	
		}
		
		//返回结果
		return privateKey;
	}

	/**
	 * 对源字符串进行签名。
	 * 
	 * @param eID 客户端账套名
	 * @param source 将要被加密的源字符串
	 * @return 签名后的字符串。
	 */
	public static String getSignString(String source, String eID, String keyPath)
	{
		// A null or empty source returns an empty string without loading the key.
		if(StringUtil.isEmpty(source))
		{
			return "";
		}
		String check = null;
		PrivateKey prvKey = null;
		byte[] sign = null;
		
		try
		{
			//获得私钥
			prvKey = getPrivateKey(eID, keyPath);
			// getPrivateKey throws on every failure it catches, so check stays null only when
			// restorePrivateKey itself returns null.
			if(null != prvKey)
			{
				//通过私钥对源字符串加密
				sign = RSAUtils.sign(
						source.getBytes("UTF-8"),
						prvKey);
				//加密的字符串再编译
				check = StringUtil.getBase64FromByte(sign); 
			}
		} 
		catch (UnsupportedEncodingException e)
		{
			//字符串再编译出错，UTF-8编码不支持
			logger.error("error message", e);
			// All three branches wrap the failure in IllegalStateException, so callers receive an
			// unchecked exception.
			throw new IllegalStateException("签名失败", e);
		}
		catch (NoSuchElementException e)
		{
			//获取私钥文件时出错
			logger.error("error message", e);
			throw new IllegalStateException("签名失败", e);
		}
		catch (Exception e)
		{
			//通过私钥加密时出错
			logger.error("error message", e);
			throw new IllegalStateException("签名失败", e);
		}
		return check;
	}
	
	/**
	 * 生产pubtoken
	 * 1. 定义数组，存储eid, openid, pubacckey, noncestr, timestamp五个字符串。
	 * 2. 数组按照字典序排序。
	 * 3. 将排序后的字符串直接拼接为一个字符串str
	 * 4. 对字符串str按照SHA-1算法计算摘要。
	 * @param eid
	 * @param openid
	 * @param pubacckey
	 * @param noncestr
	 * @param timestamp
	 * @return
	 */
	public static String getPubtoken(String eid,String openid,String pubacckey,String noncestr,String timestamp){
		//1.
		String [] data = new String[5];
		// Example: the values b, a, e, c and d sort to a, b, c, d, e and are joined with no
		// separator into abcde before hashing.
		data[0]=eid;
		data[1]=openid;
		data[2]=pubacckey;
		data[3]=noncestr;
		data[4]=timestamp;
		//2.		
		Arrays.sort(data);
		
		//3. 4.
		String pubtoken = DigestUtils.shaHex(org.apache.commons.lang.StringUtils.join(data));
		// The result is the hex SHA-1 of the joined string. A null element makes Arrays.sort throw
		// NullPointerException.
		return pubtoken;
	}

	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

	public static String genHmacSHA1(String data, String key) throws Exception {  
        // Key and data bytes use the platform default charset, so non-ASCII input depends on the
        // JVM setting.
        SecretKeySpec signKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);  
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);  
        mac.init(signKey);  
        byte[] rawHmac = mac.doFinal(data.getBytes());  
        byte[] result = org.apache.commons.codec.binary.Base64.encodeBase64(rawHmac);  
        if (result != null) {  
            return new String(result);  
        } else {  
            return null;  
        }  
    }  
	
}
