/*
 * Checks a Base64 token from the client: it is decoded, RSA-decrypted with the key from
 * RSAUtils.getPubKey, read as UTF-8 text and accepted only if its fields and timestamp pass.
 */
package com.dornemex.mbos.util;

import java.security.Key;

/**
 * 加密串的工具类
 */
public class CrystrUtils {

    /**
     * 拿到前端传过来的crystr进行验权
     * @param crystr crystr
     * @return 是否是真的crystr
     */
    public static boolean isRightCrystr(String crystr){
        boolean isRight = false;
        if(crystr != null && crystr.trim().length() > 0) {
            byte[] crystrbyte = org.apache.commons.codec.binary.Base64.decodeBase64(crystr.getBytes());
            Key privateKey = RSAUtils.getPubKey();

            byte[] plainText = new byte[0];
            String strText = null;
            try {
                plainText = RSAUtils.deEncrypt(crystrbyte, privateKey);
                strText = new String(plainText, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If decoding or decryption throws, strText stays null and the method returns false.
            if (strText != null) {
                // Example: T||abc||sessionId splits into three parts. It passes when the third
                // part is sessionId, the second is non-blank and T is a millisecond time less than
                // 600000 ms old.
                String[] info = strText.split("\\|\\|");
                if (info.length == 3 && "sessionId".equals(info[2]) && info[1].trim().length() > 0) {
                    // A non-numeric first part makes parseLong throw NumberFormatException out of
                    // this method.
                    long ft = Long.parseLong(info[0]);
                    long ts = System.currentTimeMillis();
                    if ((ts - ft) < 10 * 60 * 1000) {
                        isRight = true;
                    }
                }
            }
        }
        return isRight;
    }
}
