/*
 * A command-line run of the API flow. It logs in, copies the returned token and user id onto the
 * Device, and then reuses that device for a raw premium-plan call, a team listing and a share to
 * two teams, printing each result.
 */
package com.garsalor.rest;

import com.garsalor.rest.model.AccessToken;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.model.TeamNameList;
import com.garsalor.rest.service.TeamService;
import com.garsalor.rest.service.UserService;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Test {
    public static void main(String[] args) throws Exception {
        Device d = new Device();
        d.protocol_version="1.2";
        d.debugkey="DEBUG_KEY_PLACEHOLDER";
        d.os_type="android";
        // The device needs protocol_version, debugkey and os_type set before login. The later
        // calls work only after access_token and user_id are copied from the returned token.
        AccessToken t = UserService.login(d,"demo_user","PASSWORD_PLACEHOLDER");
        d.access_token = t.access_token;
        d.user_id = t.user_id;

        // This call goes straight through HTTPRestClient and prints the unparsed JSON. The team
        // calls that follow go through TeamService instead.
        String json = HTTPRestClient.get(d,"load_premium_plan","");
        System.out.print(json);

        TeamNameList tn = TeamService.loadUserTeams(d);
        for (TeamNameList.TeamName tnn:tn.teams) {
            System.out.print(tnn.group_name+" "+tnn.group_type);
        }
        ArrayList<String> team_names = new ArrayList<String>();
        team_names.add("demo_test_group");
        team_names.add("demo_testgroup");
        Result result=TeamService.shareToTeam(d,team_names,327902496);
        Gson gson= new Gson();
        System.out.print(gson.toJson(result));
    }
}
