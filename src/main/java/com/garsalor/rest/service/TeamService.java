/*
 * Loads the team list for a Device and shares a link with teams chosen by name. Both calls return
 * a CODE_FAILED result from onError instead of throwing.
 */
package com.garsalor.rest.service;

import com.garsalor.rest.HTTPRestClient;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.model.TeamNameList;

import java.util.HashMap;
import java.util.List;

public class TeamService extends BaseService 
{
	public static TeamNameList loadUserTeams(Device device) 
	{		
		try
		{		
			// The map is empty but still sent, so load_user_teams goes out with no arguments.
			HashMap<String , String> args = new HashMap<String , String>();
			String  res = HTTPRestClient.get(device, "load_user_teams", args);  
			
			TeamNameList teams = TeamNameList.from_json(res);			
			return teams;					
		}
		catch(Exception e)
		{  
			return onError(e, new TeamNameList());
		}
	}

	public static Result shareToTeam(Device device, List<String> group_names, Integer link_id)
	{		
		try
		{				  			
			HashMap<String , Object> args = new HashMap<String , Object>();
			// group_names is sent as one list, so a single call shares link_id with every team
			// named in it.
			args.put("group_names", group_names); 
			args.put("link_id", link_id); 
			
			String res = HTTPRestClient.post(device, "share_to_team", args);  
			return Result.json2result(res); 					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
}
