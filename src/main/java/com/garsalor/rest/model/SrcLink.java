/*
 * Result subtype carrying one url. from_json parses it with Gson and returns a fresh instance
 * coded CODE_CLIENT_JSON_ERROR when Gson yields null.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

public class SrcLink extends Result
{
	public String url;

	public SrcLink()
	{
		class_name = "SrcList";
	}
	
	public static SrcLink from_json(String src)
	{
		Gson gson = new Gson();
		SrcLink ret = gson.fromJson(src, SrcLink.class);
		if(ret == null)
		{
			ret = new SrcLink();
			ret.code = "CODE_CLIENT_JSON_ERROR";
			return ret;
		}
		
		return ret;
	}
}
