/*
 * A login result that carries the token and user id to be copied onto a Device.
 */
package com.garsalor.rest.model;

public class AccessToken extends Result {
    public String access_token;
    public Integer user_id;

    public AccessToken() {
        super();
        class_name = "AccessToken";
    }
}
