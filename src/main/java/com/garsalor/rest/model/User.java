/*
 * Result subtype describing a user account, filled from JSON by from_json, with int constants for
 * account status and user type codes.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

public class User extends Result
{
	public static final int USER_STATUS_INACTIVED = 0;
	public static final int USER_STATUS_ACTIVED   = 1;
	public static final int USER_STATUS_DELETED   = 2;
	
	/**
	 * Type codes to compare with user_type. Every value, 21 included, fits in a short.
	 */
	public static final int USER_TYPE_NORMAL   		= 1;
	public static final int USER_TYPE_TEACHER  		= 2;
	public static final int USER_TYPE_STUDENT  		= 3;
	public static final int USER_TYPE_STUDENT_1_13 	= 21;
	
	public Integer 	user_id;
	/**
	 * This field is a primitive, so it reads 0 when the JSON omits it, while the Integer user_id
	 * stays null.
	 */
	public short   	user_type;
	public String  	name;
	public String  	first_name;
	public String  	last_name;
	public String  	email;
	public String  	desc;

	public User()
	{
		class_name = "User";
	}
	
	public static User from_json(String src)
	{
		Gson gson = new Gson();
		User ret = gson.fromJson(src, User.class);
		if(ret == null)
		{
			ret = new User();
			ret.code = "CODE_CLIENT_JSON_ERROR";
			return ret;
		}
		
		return ret;
	}
}
