/*
 * Result that holds a list of OutlinerAction records; it is parsed from JSON by from_json.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OutlinerActionList extends Result {
    public List<OutlinerAction> actions;

    public OutlinerActionList() {
        actions = new ArrayList<OutlinerAction>();
        class_name = "OutlinerActionList";
    }

    /**
     * Empty input makes Gson return null, which is replaced by an empty list with code
     * CODE_CLIENT_JSON_ERROR, so the caller never gets null.
     */
    static public OutlinerActionList from_json(String json) {
        Gson gson = new Gson();
        OutlinerActionList list = gson.fromJson(json, OutlinerActionList.class);
        if (list == null) {
            list = new OutlinerActionList();
            list.code = "CODE_CLIENT_JSON_ERROR";
        }
        return list;
    }


}
