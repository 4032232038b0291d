/*
 * Status plus a single url, parsed from the load_src_link and load_permanent_link replies; null or
 * empty JSON yields code CODE_CLIENT_JSON_ERROR with an empty msg.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class SrcLink extends Result {
    public String url;

    public SrcLink() {
        this.class_name = "SrcList";
    }

    public static SrcLink from_json(String json) {
        SrcLink sl = (new Gson()).fromJson(json, SrcLink.class);
        if(sl==null){
            sl = new SrcLink();
            sl.code=CODE_CLIENT_JSON_ERROR;
        }
        return sl;
    }
}
