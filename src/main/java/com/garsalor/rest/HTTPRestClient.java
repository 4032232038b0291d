/*
 * Sends command requests to a REST API over one shared OkHttp client and returns the raw response
 * body as a string. get, post and put all build the URL the same way: the base API URI, then the
 * command name, then a query carrying the device and the argument, each serialized to JSON by Gson
 * and URL-encoded. post sends an empty body, and put sends the bytes of a ByteBuffer. Any non-2xx
 * status closes the response and throws IOException, so callers receive only successful bodies.
 */
package com.garsalor.rest;

import com.garsalor.rest.model.Device;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HTTPRestClient {
    /**
     * A "garsalor.api" system property replaces the default base URI. The value must end with a
     * slash, because command names are appended to it directly.
     */
    final static String GARSALOR_API_URI = System.getProperty("garsalor.api", "https://www.garsalor.com/api/v3/");
    final static String GARSALOR_FILE_PREFIX = "https://www.garsalor.com/item/";
    final static String GARSALOR_ANNOTATED_LINK_PREFIX = "https://www.garsalor.com/annotated/";

    /**
     * Built once in the static block and shared by every call, so all requests reuse one
     * connection pool and one set of timeouts.
     */
    private static final OkHttpClient mOkHttpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    /**
     * Runs synchronously on the calling thread, because execute() blocks until the response
     * arrives. For example, cmd "load_premium_plan" with arg "" is sent as
     * load_premium_plan/?device=<encoded JSON>&arg=%22%22, because Gson renders the empty string
     * as "".
     */
    public static String get(Device d, String cmd, Object arg) throws Exception {
        String url = GARSALOR_API_URI + cmd;
        Gson gson = new Gson();
        url += "/?device=" + URLEncoder.encode(gson.toJson(d), "UTF-8");
        url += "&arg=" + URLEncoder.encode(gson.toJson(arg), "UTF-8");

        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = mOkHttpClient.newCall(request).execute();

        // The failing response is closed before throwing so that its connection is released back
        // to the shared client.
        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected server http code: " + response.code()); }

        // string() reads the whole body into memory and then closes it, which also closes the
        // response.
        return response.body().string();
    }

    public static String post(Device d, String cmd, Object arg) throws Exception {
        String url = GARSALOR_API_URI + cmd;
        Gson gson = new Gson();
        url += "/?device=" + URLEncoder.encode(gson.toJson(d), "UTF-8");
        url += "&arg=" + URLEncoder.encode(gson.toJson(arg), "UTF-8");

        // The server reads everything from the query string, so POST carries a zero-length
        // octet-stream body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"),"");
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Response response = mOkHttpClient.newCall(request).execute();

        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected server http code: " + response.code()); }

        return response.body().string();
    }

    public static String put(Device d, String cmd, Object arg, ByteBuffer content) throws Exception {
        String url = GARSALOR_API_URI + cmd;
        Gson gson = new Gson();
        url += "/?device=" + URLEncoder.encode(gson.toJson(d), "UTF-8");
        url += "&arg=" + URLEncoder.encode(gson.toJson(arg), "UTF-8");

        // Copies only the bytes between the buffer's position and limit. This consumes the buffer,
        // so its position ends at its limit and a second read would see no bytes.
        byte[] requestBytes = new byte[content.remaining()];
        content.get(requestBytes);

        MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, requestBytes);
        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .build();
        Response response = mOkHttpClient.newCall(request).execute();

        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected server http code: " + response.code()); }

        return response.body().string();
    }

    /**
     * Used by Item to build generated file URLs.
     */
    public static String getGarsalorFilePrefix() {
        return GARSALOR_FILE_PREFIX;
    }

    public static String getGarsalorAnnotatedLinkPrefix() {
        return GARSALOR_ANNOTATED_LINK_PREFIX;
    }
}
