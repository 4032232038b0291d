/*
 * Status plus item_id and share_link, used both as the body posted by bindFileShareLink and as the
 * parsed reply of the share-link calls; null or empty JSON yields CODE_CLIENT_JSON_ERROR with an
 * empty msg.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class ShareLink extends Result {
    public Integer item_id = 0;
    public String share_link;

    public ShareLink() {
        this.class_name = "ShareLink";
    }

    public static ShareLink from_json(String json) {
        ShareLink s = (new Gson()).fromJson(json, ShareLink.class);
        if(s==null){
            s = new ShareLink();
            s.code=CODE_CLIENT_JSON_ERROR;
        }
        return s;
    }
}
