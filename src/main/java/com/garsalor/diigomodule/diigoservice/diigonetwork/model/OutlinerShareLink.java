/*
 * Result that carries an outliner's share_link string; it is parsed from JSON by from_json.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class OutlinerShareLink extends Result {
    public String share_link;
    public OutlinerShareLink() {
        class_name = "OutlinerShareLink";
    }

    /**
     * Gson returns null for empty input, which becomes an empty link object with code
     * CODE_CLIENT_JSON_ERROR.
     */
    static public OutlinerShareLink from_json(String json) {
        Gson gson = new Gson();
        OutlinerShareLink link = gson.fromJson(json, OutlinerShareLink.class);
        if (link == null) {
            link = new OutlinerShareLink();
            link.code = "CODE_CLIENT_JSON_ERROR";
        }
        return link;
    }
}
