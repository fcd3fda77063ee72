/*
 * Computes the SHA-1 digest of a string and returns it as 40 uppercase hex characters, or an empty
 * string if SHA-1 is unavailable.
 */
package com.fentalor.stock.utils;

import com.yx.basic.utils.log.YXLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class ShaUtil {

    public static String sha1(String str) {
        try {
            //使用SHA-1算法
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset, so the hashed bytes depend on it.
            md.update(str.getBytes());
            //生成摘要
            byte[] b = md.digest();
            //转变成十六进制
            StringBuffer buf = new StringBuffer();
            for (byte c : b) {
                //十六进制数用于表处低8位
                int i = c & 0xFF;
                String s = Integer.toHexString(i);
                //一个字节等于两个十六进制数
                if (s.length() < 2) {
                    // Pads single-digit values: byte 0x0A gives "a", which is stored as "0a".
                    buf.append(0);
                }
                buf.append(s);
            }
            return buf.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            YXLog.e("SHAUtil", e);
            return "";
        }
    }
}
