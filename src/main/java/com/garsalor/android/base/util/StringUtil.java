/*
 * String helpers that shorten text, pull a title out of HTML, strip tags, normalize URLs and read
 * a stream into a string.
 */
package com.garsalor.android.base.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    static final int BUFFER_SIZE = 4096;

    public static String ellipsizeEnd(String value, int maxSize) {
        // Null or empty input comes back unchanged; ("abcdef", 3) gives "abc...", so the result
        // can run three characters over maxSize.
        return !TextUtils.isEmpty(value) && value.length() > maxSize ? value.substring(0, maxSize).concat("...") : value;
    }

    public static String getTitle(String htmlString) {
        String title = "";
        ArrayList<String> title_list = new ArrayList<>();
        // Non-greedy and without DOTALL, so it takes the first title on one line. Only
        // all-lowercase or all-uppercase tags match, and "" is returned when neither does.
        String regex = "<title>(.*?)</title>";
        Pattern pa = Pattern.compile(regex);
        Matcher ma = pa.matcher(htmlString);
        if (ma.find()) {
            if (ma.group(1) != null)
                title = ma.group(1);
        }
        if (TextUtils.isEmpty(title)) {
            Pattern p = Pattern.compile("<TITLE>(.*?)</TITLE>");
            Matcher m = p.matcher(htmlString);
            if (m.find()) {
                if (m.group(1) != null)
                    title = (m.group(1));
            }
        }
        return title;
    }

    public static String outTag(String s) {
        // Drops each <...> run; a tag split across lines stays, since . does not match a newline.
        s = s.replaceAll("<.*?>", "");
        return s;
    }



    public static String prepareUrl(String url) {
        String checkedUri;
        if (URLUtil.isNetworkUrl(url)) {
            checkedUri = url;
        } else {
            checkedUri = "http://" + url;
        }

        return checkedUri;
    }


    public static String trimUrl(String aURL) throws MalformedURLException {
        String tempURL;

        if (!TextUtils.isEmpty(aURL)) {
            URL url;

            try {
                url = new URL(aURL);
                tempURL = prepareUrl(aURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();

                tempURL = "http://" + aURL;
                url = new URL(tempURL);
            }

            if (tempURL.endsWith(url.getHost() + "/")) {
                tempURL = tempURL.substring(0, tempURL.length() - 1);
            }
        } else {
            tempURL = null;
        }

        return tempURL;
    }

    public static String toString(InputStream in, String encoding)
            throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);
        // Bytes are collected first and decoded once, so a multi-byte character split across
        // 4096-byte reads still decodes; the caller closes in.
        return new String(outStream.toByteArray(), encoding);
    }

    public static boolean checkAbc(@NonNull String args) {
        Character c = args.charAt(0);
        // args must be non-empty; only ASCII letters count, so 'é' or '1' gives false.
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' ? true : false;
    }

    public static boolean isGarsalorShareLink(@NonNull String url) {
        String shareUrlStart = "https://www.garsalor.com/annotated/";
        return url.startsWith(shareUrlStart);
    }
}
