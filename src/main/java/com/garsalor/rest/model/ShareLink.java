/*
 * Result subtype holding a share_link string and an item_id. from_json fills it with Gson, so
 * fields absent from the JSON keep their constructor defaults (item_id 0).
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

public class ShareLink extends Result
{
	public String  share_link;
	public Integer item_id = 0;

	public ShareLink()
	{
		class_name = "ShareLink";
	}
	
	public static ShareLink from_json(String src)
	{
		Gson gson = new Gson();
		ShareLink ret = gson.fromJson(src, ShareLink.class);
		if(ret == null)
		{
			ret = new ShareLink();
			ret.code = "CODE_CLIENT_JSON_ERROR";
			return ret;
		}
		
		return ret;
	}
}
