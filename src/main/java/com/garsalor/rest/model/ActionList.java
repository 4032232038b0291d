/*
 * A Result holding a batch of sync actions and the sync point they reach.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActionList extends Result{
    public String sync_point;
    public List<Action> actions=new ArrayList<Action>();

    public ActionList(){
        super();
        class_name = "ActionList";
    }

    /**
     * Never returns null. When Gson yields null, for example on empty input, it returns an empty
     * list whose code is CODE_CLIENT_JSON_ERROR.
     */
    static public ActionList from_json(String json){
        Gson gson = new Gson();
        ActionList t=gson.fromJson(json,ActionList.class);
        if (t==null) {
            t = new ActionList();
            t.code=CODE_CLIENT_JSON_ERROR;
        }
        return t;
    }
}
