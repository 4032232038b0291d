/*
 * Hashes a string with MD5 and writes the 16 digest bytes as 32 lower-case hex digits.
 */
package com.garsalor.android.base.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of val; "" if val is null.
     */
    public static String getMD5(String val) {
        if (val == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(val.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Masking maps the signed byte to 0..255, so -1 becomes 255 and is written "ff".
                int number = b & 0xff;
                // Values below 16 get a leading zero, so 0x0a is written "0a" and every byte takes
                // two digits.
                if (number < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(number));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable.
        return "";
    }
}
