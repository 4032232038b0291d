/*
 * Result that holds a list of full Outliner documents; it is parsed from JSON by from_json.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OutlinerList extends Result {
    public List<Outliner> outliners;

    public OutlinerList() {
        outliners = new ArrayList<Outliner>();
        class_name = "OutlinerList";
    }

    /**
     * For empty input Gson returns null. That case gives an empty list with code
     * CODE_CLIENT_JSON_ERROR rather than null.
     */
    static public OutlinerList from_json(String json) {
        Gson gson = new Gson();
        OutlinerList list = gson.fromJson(json, OutlinerList.class);
        if (list == null) {
            list = new OutlinerList();
            list.code = "CODE_CLIENT_JSON_ERROR";
        }
        return list;
    }


}
