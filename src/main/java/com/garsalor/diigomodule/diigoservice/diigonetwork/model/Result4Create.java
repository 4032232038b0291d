/*
 * Reply type for the create calls in the services: the Result status plus link_id, which stays 0
 * when the reply omits it; null or empty JSON gives CODE_CLIENT_JSON_ERROR with msg left empty.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class Result4Create extends Result {
    public Integer link_id = 0;
    public Result4Create() {
        this.class_name = "Result4Create";
    }

    public static Result4Create from_json(String json) {
        Result4Create c = (new Gson()).fromJson(json, Result4Create.class);
        if(c==null){
            c = new Result4Create();
            c.code=CODE_CLIENT_JSON_ERROR;
        }
        return c;
    }
}
