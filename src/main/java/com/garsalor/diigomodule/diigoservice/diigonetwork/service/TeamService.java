/*
 * Team calls: load_user_teams returns the teams listed in the reply, and share_to_team sends one
 * link to the teams named in group_names. Both catch any failure and return a CODE_FAILED model
 * through onError.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.TeamNameList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamService extends BaseService {
    //teams
    public  static TeamNameList loadUserTeams(Device device){
        try{
            Map<String, Object> data=new HashMap<String, Object>();
            String json=HTTPRestClient.get(device,"load_user_teams",data);
            return TeamNameList.from_json(json);
        }catch (Exception ex)
        {
            return onError(ex,new TeamNameList());
        }
    }
    /**
     * All team names travel in one list under group_names together with the single link_id, so one
     * request covers every listed team.
     */
    public static Result shareToTeam(Device device,List<String> group_names,Integer link_id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("group_names", group_names);
            data.put("link_id", link_id);
            String json = HTTPRestClient.post(device, "share_to_team", data);
            return Result.json2result(json);
        } catch (Exception ex) {
            return onError(ex, new Result());
        }
    }
}
