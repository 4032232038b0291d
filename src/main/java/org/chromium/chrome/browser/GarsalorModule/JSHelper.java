/*
 * Loads two JavaScript assets into shared static strings so callers can check readiness with
 * isInit. Each asset is read only while its string is blank, and any read error is swallowed,
 * which leaves the string blank so a later init call retries.
 */
package org.chromium.chrome.browser.GarsalorModule;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JSHelper {
    private static final int BUFFER_SIZE = 4096;
    public static boolean debug = true;
    public static String jquery="", highNative="";
    public static boolean isInit(){
        // True only when both assets hold non-whitespace text.
        return !isBlank(jquery) && !isBlank(highNative);
    }

    public static void init(Context context){
        if (isBlank(highNative))
            try (InputStream in = context.getAssets().open("garsalorJs/highnative.js")) {
                highNative=StreamtoString(in);
            } catch (Exception e) {
            }
        if (isBlank(jquery))
            try (InputStream in = context.getAssets().open("garsalorJs/jquery-c.js")) {
                jquery=StreamtoString(in);
            } catch (Exception e) {
            }
    }

    private static String StreamtoString(InputStream in) throws Exception{
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        while (true) {
            int rc = in.read(data, 0, data.length);
            // A return of -1 means end of stream. Any other count is copied as read.
            if (rc == -1)
                break;
            bo.write(data, 0, rc);
        }
        // Decodes only after the full read, so a UTF-8 character split across two chunks stays
        // intact.
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    //Empty String is also blank
    private static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }
}
