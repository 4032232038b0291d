/*
 * Result that holds a list of Actions and a sync_point string; it is parsed from JSON by
 * from_json.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActionList extends Result {
    public List<Action> actions;
    public String sync_point;

    public ActionList() {
        actions = new ArrayList<Action>();
        class_name = "ActionList";
    }

    /**
     * Gson returns null for empty input. That case becomes an empty list with code
     * CODE_CLIENT_JSON_ERROR, never null.
     */
    static public ActionList from_json(String json) {
        Gson gson = new Gson();
        ActionList list = gson.fromJson(json, ActionList.class);
        if (list == null) {
            list = new ActionList();
            list.code = "CODE_CLIENT_JSON_ERROR";
        }
        return list;
    }


}
