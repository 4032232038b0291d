/*
 * Status plus the action_id that save_outliner_action reads from its reply, 0 when the reply omits
 * it; null or empty JSON gives an instance with code CODE_CLIENT_JSON_ERROR and an empty msg.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class Result4CreateOutlinerAction extends Result {
    public Integer action_id = 0;
    public Result4CreateOutlinerAction() {
        this.class_name = "Result4CreateOutlinerAction";
    }
    public static Result4CreateOutlinerAction from_json(String json) {
        Result4CreateOutlinerAction action = (new Gson()).fromJson(json, Result4CreateOutlinerAction.class);
        if(action==null){
            action = new Result4CreateOutlinerAction();
            action.code=CODE_CLIENT_JSON_ERROR;
        }
        return action;
    }
}
