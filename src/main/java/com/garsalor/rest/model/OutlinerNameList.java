/*
 * A Result listing outlines by id and title only. Item.outliners uses it to show which outlines an
 * item belongs to.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OutlinerNameList extends Result {
    public List<OutlinerName> outliners = new ArrayList<OutlinerName>();

    public OutlinerNameList(){
        super();
        class_name = "OutlinerNameList";
    }

    /**
     * Never returns null. When Gson yields null, it returns an empty list with code
     * CODE_CLIENT_JSON_ERROR.
     */
    static public OutlinerNameList from_json(String json){
        Gson gson = new Gson();
        OutlinerNameList t=gson.fromJson(json,OutlinerNameList.class);
        if (t==null) {
            t = new OutlinerNameList();
            t.code=CODE_CLIENT_JSON_ERROR;
        }
        return t;
    }

    /**
     * static, so Gson can create it without an OutlinerNameList instance.
     */
    static public class OutlinerName{
        public Integer outliner_id;
        public String title;
    }
}
