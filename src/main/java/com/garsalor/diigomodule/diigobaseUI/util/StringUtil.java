/*
 * String helpers used across the module: truncation, URL prefixing and slash trimming, HTML title
 * and tag extraction, stream-to-string reading, and simple checks on letters, spaces, links and
 * image file names. Each method is stateless and works only on its arguments.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    static final int BUFFER_SIZE = 4096;
    public static final String IMAGE_GIF = ".gif";
    public static final String IMAGE_JPEG = ".jpeg";
    public static final String IMAGE_JPG = ".jpg";
    public static final String IMAGE_PNG = ".png";

    public static String ellipsizeEnd(String text, int length) {
        if (TextUtils.isEmpty(text)) {
            return text;
        } else if (text.length() <= length) {
            return text;
        } else {
            // For example, ("abcdef", 3) gives "abc...". The ellipsis is added on top of length,
            // so the result is length + 3 characters.
            return text.substring(0, length).concat("...");
        }
    }

    public static String prepareUrl(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            return url;
        }
        return "http://" + url;
    }

    public static String getTitle(String html) {
        String result = "";
        Matcher m = Pattern.compile("<title>(.*?)</title>",
                Pattern.CASE_INSENSITIVE).matcher(html);
        String tmp = " ";
        if (m.find()) {
            if (m.group(1) != null) {
                result = m.group(1);
            }
            tmp = m.group();
        }
        // Subtracting 8 drops the closing tag's length. With no match, tmp is " " and len is
        // negative, so the long-title pass is skipped.
        int len = tmp.length() - 8;
        if (len > 4000) {
            m = Pattern.compile("<title>(.*?)</title>",
                    Pattern.CASE_INSENSITIVE).matcher(tmp);
            int i = len;
            // The scan walks start offsets down from len, and find(i) matches from i onward. The
            // first hit is therefore the last "<title>" that opens inside an overlong match, and
            // its text replaces the result.
            for (; i > 0; i--) {
                if (m.find(i)) {
                    break;
                }
            }
            if (m.find(i) && m.group(1) != null) {
                result = m.group(1);
            }
        }
        return result;
    }

    public static String outTag(String content) {
        // Non-greedy, so "<b>hi</b>" becomes "hi". Tags that span lines are kept, because "." does
        // not cross newlines.
        return content.replaceAll("<.*?>", "");
    }

    public static String trimUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only one trailing slash is removed; for example, "a//" becomes "a/". A null or empty
            // input returns null.
            if (url.endsWith("/"))
                return url.substring(0, url.length() - 1);
            else
                return url;
        } else {
            return null;
        }
    }

    public static String toString(InputStream input, String encoding)
            throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];
        int len = 0;
        // Reads 4096-byte chunks until read returns -1, then decodes all the bytes with the given
        // charset. Closing input stays with the caller.
        while ((len = input.read(buf, 0, BUFFER_SIZE)) != -1) {
            os.write(buf, 0, len);
        }
        return new String(os.toByteArray(), encoding);
    }

    public static boolean checkAbc(@NonNull String str) {
        // Only the first character is tested. An empty string makes charAt throw.
        Character ch = str.charAt(0);
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return true;
        }

        return false;
    }

    public static String capitalHeadLetter(String psb) {
        if (!TextUtils.isEmpty(psb)) {
            StringBuilder sb = new StringBuilder();
            // For example, "hello" becomes "Hello". A null or empty input gives "".
            sb.append(psb.substring(0, 1).toUpperCase());
            sb.append(psb.substring(1));
            return sb.toString();
        }
        return "";
    }

    public static boolean checkSpaceChar(String str) {
        if (!TextUtils.isEmpty(str)) {
            // split drops trailing empty parts. So "a b" and " ab" give two parts and return true,
            // while "ab " gives one part and returns false.
            String[] strArray = str.split(" ");
            if (strArray.length > 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGarsalorShareLink(@NonNull String _link) {
        // Exact, case-sensitive prefix match.
        return _link.startsWith("https://www.bookmarks.example/annotated/");
    }

    // validate image filename strings
    public static boolean isImageNameString(@NonNull String str){
        if(TextUtils.isEmpty(str)){
            return false;
        }
        // Suffix checks are case-sensitive, so "photo.JPG" is not treated as an image name.
        if(str.endsWith(IMAGE_GIF) || str.endsWith(IMAGE_JPEG) || str.endsWith(IMAGE_JPG) || str.endsWith(IMAGE_PNG)){
            return true;
        }
        return false;
    }
}
