/*
 * Sends blocking HTTP calls to the Garsalor API through one shared OkHttp client, so each call
 * holds the calling thread until the response arrives or a 30-second timeout fires. get, post and
 * put each build the URL as the base API address plus the endpoint name. Each serializes the
 * Device with Gson into a URL-encoded device query parameter. get and put also put arg in the
 * query, while post sends it as a form field. A 2xx response comes back as the body string, and
 * any other status becomes an IOException. Item reads the file prefix through its getter to build
 * new file URLs.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork;

import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HTTPRestClient {

    /**
     * Read once, when the class loads, from the system property garsalor.api. restPoint is
     * appended with no separator, so an override needs a trailing slash just like the default.
     */
    static final String GARSALOR_API_URI = System.getProperty("garsalor.api", "https://www.garsalor.com/api/v3/");
    static final String GARSALOR_FILE_PREFIX = "https://www.garsalor.com/item/";
    static final String GARSALOR_ANNOTATED_LINK_PREFIX = "https://www.garsalor.com/annotated/";
    /**
     * Built once in the static block and shared by get, post and put, so all three use the same
     * connection pool and timeouts.
     */
    private static final OkHttpClient mOkHttpClient;

    public static String getGarsalorAnnotatedLinkPrefix() {
        return GARSALOR_ANNOTATED_LINK_PREFIX;
    }

    public static String getGarsalorFilePrefix() {
        return GARSALOR_FILE_PREFIX;
    }

    static {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30,TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .build();
    }

    /**
     * Blocking GET to GARSALOR_API_URI + restPoint + "/", with device and arg sent as URL-encoded
     * JSON in the query. Returns the body on a 2xx status. Otherwise it closes the response and
     * throws IOException with the code.
     */
    public static String get(Device device, String restPoint, Object arg) throws Exception {
        String url = GARSALOR_API_URI + restPoint;
        Gson gson = new Gson();
        url += "/?device=" + URLEncoder.encode(gson.toJson(device), "UTF-8");
        url += "&arg=" + URLEncoder.encode(gson.toJson(arg), "UTF-8");

        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        if (response.isSuccessful()) {
            // string() reads the whole body into memory and closes it, which releases the
            // connection on the success path.
            String r = response.body().string();
            return r;
        } else {
            int code = response.code();
            // The body is not read on this path, so it is closed explicitly to free the connection
            // before the exception leaves.
            response.close();
            throw new IOException("Unexpected server http code: " + code);
        }
    }

    /**
     * Blocking POST: device goes in the query string, while arg travels as the JSON text of a form
     * field named arg, which FormBody URL-encodes. Status handling is the same as in get.
     */
    public static String post(Device device, String restPoint, Object arg) throws Exception {
        String url = GARSALOR_API_URI + restPoint;
        Gson gson = new Gson();
        url += "/?device=" + URLEncoder.encode(gson.toJson(device), "UTF-8");

        RequestBody formBody = new FormBody.Builder()
                .add("arg", gson.toJson(arg))
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        if (response.isSuccessful()) {
            String r = response.body().string();
            return r;
        } else {
            int code = response.code();
            response.close();
            throw new IOException("Unexpected server http code: " + code);
        }
    }

    /**
     * Blocking PUT: device and arg both go in the query as in get, and the remaining bytes of
     * content form an application/octet-stream body.
     */
    public static String put(Device device, String restPoint, Object arg, ByteBuffer content) throws Exception {
        String url = GARSALOR_API_URI + restPoint;
        Gson gson = new Gson();
        url += "/?device=" + URLEncoder.encode(gson.toJson(device), "UTF-8");
        url += "&arg=" + URLEncoder.encode(gson.toJson(arg), "UTF-8");

        final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");
        // get byte from content
        byte[] file_content = new byte[content.remaining()];
        // Copies only from position to limit and advances position to limit, so the caller's
        // buffer counts as consumed. For example, position 10 and limit 60 send 50 bytes and leave
        // position at 60.
        content.get(file_content);

        RequestBody body = RequestBody.create(MEDIA_TYPE, file_content);

        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        if (response.isSuccessful()) {
            String r = response.body().string();
            return r;
        } else {
            int code = response.code();
            response.close();
            throw new IOException("Unexpected server http code: " + code);
        }
    }

}
