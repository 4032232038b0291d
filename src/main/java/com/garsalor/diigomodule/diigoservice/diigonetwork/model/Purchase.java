/*
 * Subscription purchase record naming the store ("apple" or "google") and the subscription id. It
 * also holds the store's original parameters as a string map and a token.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import java.util.Map;

public class Purchase {
    public final static String SERVICE_NAME_apple = "apple"; // appstore
    public final static String SERVICE_NAME_google = "google"; // google play

    public final static String SUBSCRIPTION_ID_professional = "professional.garsalor"; // 专业版member
    public final static String SUBSCRIPTION_ID_standard = "standard.garsalor"; // 标准版member

    public String service_name; //apple or google
    public String subscription_id; // 订阅id
    public Map<String, String> orig_data; // 原始参数
    public String token;
}
