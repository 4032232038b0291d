/*
 * Result subtype for create replies that carries link_id. from_json parses the reply with Gson;
 * when that yields null, as for empty input, it returns an instance coded CODE_CLIENT_JSON_ERROR.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

public class Result4Create extends Result
{
	public Integer link_id = 0;//非0表示创建成功

	public Result4Create()
	{
		class_name = "Result4Create";
	}
	
	public static Result4Create from_json(String src)
	{
		Gson gson = new Gson();
		Result4Create ret = gson.fromJson(src, Result4Create.class);
		if(ret == null)
		{
			ret = new Result4Create();
			ret.code = "CODE_CLIENT_JSON_ERROR";
			return ret;
		}
		
		return ret;
	}
}
