package com.priretec.goods.Utils;

import java.security.MessageDigest;

/**
 * MD5 of a text encoded in a given charset, as 32 lowercase hex characters. Unlike MallUtil.md5,
 * which always uses the platform charset, the WeChat pay signature needs the charset it names.
 */
public class MD5Util {

    /**
     * An unknown charset returns null.
     */
    public static String MD5Encode(String text, String charset) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest(text.getBytes(charset))) {
                if ((b & 0xFF) < 0x10)
                    hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
