/*
 * A Result that wraps a list of Items parsed from a server reply.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends Result{
    public List<Item> items=new ArrayList<Item>();

    public ItemList(){
        super();
        class_name = "ItemList";
    }

    /**
     * Never returns null. When Gson yields null, it returns an empty list with code
     * CODE_CLIENT_JSON_ERROR.
     */
    static public ItemList from_json(String json){
        Gson gson = new Gson();
        ItemList t=gson.fromJson(json,ItemList.class);
        if (t==null) {
            t = new ItemList();
            t.code=CODE_CLIENT_JSON_ERROR;
        }
        return t;
    }
}
