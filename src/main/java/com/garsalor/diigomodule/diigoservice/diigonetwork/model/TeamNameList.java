/*
 * Status plus the list of teams from the load_user_teams reply, each a TeamName with id,
 * identifier, display name and type; teams starts empty, and null or empty JSON yields
 * CODE_CLIENT_JSON_ERROR.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TeamNameList extends Result {
    public List<TeamName> teams = new ArrayList<>();

    public TeamNameList() {
        this.class_name = "TeamNameList";
    }

    public static TeamNameList from_json(String json) {
        TeamNameList o = (new Gson()).fromJson(json, TeamNameList.class);
        if(o==null){
            o = new TeamNameList();
            o.code=CODE_CLIENT_JSON_ERROR;
        }
        return o;
    }
    /**
     * Static nested, so Gson can create it through the empty constructor without an enclosing
     * TeamNameList.
     */
    static public class TeamName {
        public Integer group_id;
        public String group_name;//team identifier
        public String display_name;//team name
        public String group_type;
        public TeamName(){}
    }
}
