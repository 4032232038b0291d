/*
 * Tag lookups over HTTPRestClient.get, parsed into TagList: suggestions for a url and title, and
 * the tag cloud fetched with an empty-string argument. Request or parse failures return a TagList
 * with CODE_FAILED through onError.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.TagList;

import java.util.HashMap;
import java.util.Map;

public class TagService extends BaseService {
    // tags
    public static TagList recommend_tags(Device device, String url, String title) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("url", url);
            data.put("title", title);
            String json = HTTPRestClient.get(device, "recommend_tags", data);

            return TagList.from_json(json);
        } catch (Exception ex) {
            return onError(ex, new TagList());
        }
    }

    public static TagList tag_cloud(Device device) {
        try {
            String json = HTTPRestClient.get(device, "tag_cloud", "");
            return TagList.from_json(json);
        } catch (Exception ex) {
            return onError(ex, new TagList());
        }
    }


}
