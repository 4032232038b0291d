/*
 * Lookups through HTTPRestClient.get: the tag cloud, tag suggestions for a url and title, and an
 * item search driven by an ItemQuery object. Errors in the request or in parsing come back as a
 * CODE_FAILED model from onError rather than as exceptions.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ItemList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ItemQuery;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.TagList;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SearchService extends BaseService {

    /**
     * Sends an empty string as the parameter argument, the same call that TagService.tag_cloud
     * makes.
     */
    public static TagList tag_cloud(Device device) {
        try {
            String json = HTTPRestClient.get(device, "tag_cloud", "");
            Gson g = new Gson();
            return TagList.from_json(json);
        } catch (Exception e) {
            return onError(e, new TagList());
        }
    }

    public static TagList recommend_tags(Device device, String url, String title) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("url", url);
            data.put("title", title);
            String json = HTTPRestClient.get(device, "recommend_tags", data);
            return TagList.from_json(json);
        } catch (Exception e) {
            return onError(e, new TagList());
        }
    }

    /**
     * The ItemQuery object itself is the parameter argument, so its fields define the search; the
     * reply is parsed as ItemList.
     */
    public static ItemList search_meta(Device device, ItemQuery query) {
        try {
            String json = HTTPRestClient.get(device, "search_meta", query);
            return ItemList.from_json(json);
        } catch (Exception ex) {
            return onError(ex, new ItemList());
        }
    }
}
