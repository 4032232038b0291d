/*
 * A Result holding full outline documents from a server reply.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OutlinerList  extends Result {
    public List<Outliner> outliners= new ArrayList<Outliner> ();

    public OutlinerList(){
        super();
        class_name = "OutlinerList";
    }

    /**
     * Never returns null. When Gson yields null, it returns an empty list with code
     * CODE_CLIENT_JSON_ERROR.
     */
    static public OutlinerList from_json(String json){
        Gson gson = new Gson();
        OutlinerList t=gson.fromJson(json,OutlinerList.class);
        if (t==null) {
            t = new OutlinerList();
            t.code=CODE_CLIENT_JSON_ERROR;
        }
        return t;
    }
}
