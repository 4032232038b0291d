/*
 * Result that wraps the items returned by an item query; it is parsed from JSON by from_json.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

// 书签查询接口返回值
public class ItemList extends Result {
    public List<Item> items;

    public ItemList() {
        items = new ArrayList<Item>();
        class_name = "ItemList";
    }

    /**
     * Empty input makes Gson return null, which is replaced by an empty list with code
     * CODE_CLIENT_JSON_ERROR. Callers then check code rather than test for null.
     */
    static public ItemList from_json(String json) {
        ItemList list = null;
        Gson gson = new Gson();
        list = gson.fromJson(json, ItemList.class);
        if (list == null) {
            list = new ItemList();
            list.code = "CODE_CLIENT_JSON_ERROR";
        }
        return list;
    }
}
