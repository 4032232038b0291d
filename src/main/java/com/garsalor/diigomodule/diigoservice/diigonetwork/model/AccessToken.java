/*
 * Result that holds an access token and its user id; the constructor sets class_name to
 * "AccessToken".
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

public class AccessToken extends Result {
    public String access_token; // 访问令牌
    public Integer user_id; // 主键user_id

    public AccessToken() {
        class_name = "AccessToken";
    }
}
