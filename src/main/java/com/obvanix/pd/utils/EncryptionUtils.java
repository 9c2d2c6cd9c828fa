/*
 * Computes a lowercase hex MD5 of UTF-8 text, plus its middle 16 characters.
 */
package com.obvanix.pd.utils;

import java.security.MessageDigest;

public class EncryptionUtils {
    // 加密  不可逆
    public static String getMd5Digest(String input) {
        try {
            StringBuffer buffer = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes("UTF-8"));
            byte[] digest = md.digest();
            int i;
            for (int offset = 0; offset < digest.length; offset++) {
                i = digest[offset];
                // Maps the signed byte to 0-255, e.g. -1 becomes 255.
                if (i < 0) {
                    i += 256;
                }
                int d1 = i >>> 4; // >>>为逻辑右移，将符号位一起右移
                int d2 = i & 0xf;
                // 48 is '0' and 87+10 is 'a', so nibbles 0-9 become digits and 10-15 become a-f;
                // 255 prints as "ff".
                buffer.append((char) (d1 < 10 ? d1 + 48 : d1 + 87));
                buffer.append((char) (d2 < 10 ? d2 + 48 : d2 + 87));
            }
            return buffer.toString();
        } catch (Exception e) {
            return "";
        }

    }

    // 加密 取16位数的md5
    public static String encrypt16(String input) {
        String md5 = getMd5Digest(input);
        // Keeps hex characters 8 to 23 of the 32.
        md5 = md5.substring(8, 24);
        return md5;
    }

}
