/*
 * Result subtype holding a list of TeamName entries, each with a group id, names and a type.
 * from_json parses the whole reply with Gson and returns a CODE_CLIENT_JSON_ERROR instance when
 * that yields null.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TeamNameList extends Result
{	
	public List<TeamName> teams;
	
	/**
	 * One team entry. Gson maps the reply's keys to these fields by name, so each field name must
	 * match its JSON key exactly.
	 */
	public static class TeamName
	{
		public Integer 	group_id;
		public String  	group_name;
		public String  	group_type;
		public String  	display_name;
	}

	public TeamNameList()
	{	
		class_name = "TeamNameList";	
		teams = new ArrayList<TeamName>();
	}
	
	public static TeamNameList from_json(String src)
	{
		Gson gson = new Gson();
		TeamNameList ret = gson.fromJson(src, TeamNameList.class);
		if(ret == null)
		{
			ret = new TeamNameList();
			ret.code = "CODE_CLIENT_JSON_ERROR";
			return ret;
		}
		
		return ret;
	}
}
