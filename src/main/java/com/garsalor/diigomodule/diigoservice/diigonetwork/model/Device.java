package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class Device {
    public static final String OS_iphone_garsalor_app = "iphone_garsalor_app"; // Garsalor main app on iPhone
    public static final String OS_ipad_garsalor_app = "ipad_garsalor_app"; // Garsalor main app on iPad
    public static final String OS_mac_pdf = "mac_pdf"; // Garsalor Pdf reader on mac
    /**
     * Unlike the other os_type values, the Android one is just "android".
     */
    public static final String OS_android_garsalor_app = "android"; // Garsalor main app on android

    public String brand; // app brand
    public String access_token; // 用户access_token
    public Integer user_id; // 主键user_id
    public String protocol_version; // protocol版本
    public String os_type; // 操作系统类型
    public String os_version; // 系统版本号
    public String app_version; // app版本号
    public String id; // 设备号
    public String debugkey; // debug key

    /**
     * Returns null for empty input and throws on malformed JSON. There is no error-code fallback,
     * since Device is not a Result.
     */
    public static Device from_json(String json) {
        Gson gson = new Gson();
        Device device = gson.fromJson(json, Device.class);
        return device;
    }
}
