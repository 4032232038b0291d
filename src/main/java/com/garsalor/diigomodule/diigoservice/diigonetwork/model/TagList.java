/*
 * Status plus a list of tag strings, read from the tag_cloud and recommend_tags replies; tags
 * starts as an empty list and stays so when the reply has no tags field, and null or empty JSON
 * yields CODE_CLIENT_JSON_ERROR.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TagList extends Result {
    public List<String> tags = new ArrayList<>();

    public TagList() {
        this.class_name = "TagList";
    }

    public static TagList from_json(String json) {
        TagList tl = (new Gson()).fromJson(json, TagList.class);
        if(tl==null){
            tl = new TagList();
            tl.code=CODE_CLIENT_JSON_ERROR;
        }
        return tl;
    }
}
