/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, as
 * UserService.login uses.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import java.security.MessageDigest;

public class Utils {

    public static String getMD5(String input) throws Exception {
        MessageDigest mDigest = MessageDigest.getInstance("MD5");
        mDigest.update(input.getBytes());
        byte[] result = mDigest.digest();
        StringBuffer sb = new StringBuffer();
        for (byte b : result) {
            int number = (b & 0xff);
            String str = Integer.toHexString(number);
            // Keeps two characters per byte: for example, 0x0a gives a, which is padded to 0a.
            if (str.length() == 1) {
                sb.append("0");
            }
            sb.append(str);
        }
        return sb.toString();
    }


}
