/*
 * Result that lists outliners by id and title only, without their bullet points, as Item.outliners
 * uses it.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OutlinerNameList extends Result {

    public List<OutlinerName> outliners;

    public OutlinerNameList() {
        outliners = new ArrayList<OutlinerName>();
        class_name = "OutlinerNameList";
    }

    /**
     * Empty input makes Gson return null. That becomes an empty list with code
     * CODE_CLIENT_JSON_ERROR, so the method never returns null.
     */
    static public OutlinerNameList from_json(String json) {
        Gson gson = new Gson();
        OutlinerNameList list = gson.fromJson(json, OutlinerNameList.class);
        if (list == null) {
            list = new OutlinerNameList();
            list.code = "CODE_CLIENT_JSON_ERROR";
        }
        return list;
    }

    /**
     * Static nested class, so Gson can build it with its no-arg constructor without needing an
     * enclosing instance.
     */
    static public class OutlinerName {
        public Integer outliner_id;
        public String title;
    }

}
