/*
 * Client identity and credentials. Every HTTPRestClient call serializes it into the query string.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

public class Device {
    /**
     * Unlike the other OS constants, this value is plain "android", which is the same value Test
     * sets on os_type.
     */
    public static final String OS_android_garsalor_app="android";
    public static final String OS_iphone_garsalor_app="iphone_garsalor_app";
    public static final String OS_ipad_garsalor_app="ipad_garsalor_app";
    public static final String OS_mac_pdf="mac_pdf";

    public String id;
    public String os_type;
    public String os_version;
    public String app_version;
    public String protocol_version;
    public String access_token;
    public Integer user_id;
    public String debugkey;
    public String brand;

    /**
     * Unlike the Result subclasses, this can return null, for example on empty input, so callers
     * must check the result.
     */
    static public Device from_json(String json){
        Gson gson = new Gson();
        return gson.fromJson(json,Device.class);
    }
}
