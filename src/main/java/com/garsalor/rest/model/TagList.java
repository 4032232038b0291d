/*
 * Result subtype holding a list of tag strings, parsed by from_json with a CODE_CLIENT_JSON_ERROR
 * fallback when Gson yields null.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TagList extends Result
{
	public List<String> tags;

	public TagList()
	{
		class_name = "TagList";
		// Gson calls this no-arg constructor, so a reply without a tags key and the error fallback
		// both leave an empty, non-null list.
		tags = new ArrayList<String>();
	}
	
	public static TagList from_json(String src)
	{
		Gson gson = new Gson();
		TagList ret = gson.fromJson(src, TagList.class);
		if(ret == null)
		{
			ret = new TagList();
			ret.code = "CODE_CLIENT_JSON_ERROR";
			return ret;
		}
		
		return ret;
	}
}
