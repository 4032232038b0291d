/*
 * Account calls for a Device: username and email checks, signup (direct or through a third party),
 * password reset, login by password or third-party token, and loading the user info and premium
 * plan. Each method sends a map or an empty string through HTTPRestClient and parses the reply
 * with a fresh Gson straight into Result, AccessToken, User or PremiumPlan, without a from_json
 * helper. As a result, an empty reply gives null here, not a CODE_CLIENT_JSON_ERROR object, while
 * thrown exceptions still become CODE_FAILED results.
 */
package com.garsalor.rest.service;

import com.garsalor.rest.HTTPRestClient;
import com.garsalor.rest.model.AccessToken;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.PremiumPlan;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.model.User;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.UUID;

public class UserService extends BaseService 
{	
	public static Result check_username(Device device, String username) 
	{		
		try
		{			  
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("username", username);
			
			String res = HTTPRestClient.get(device, "check_username", args);   
			
			Gson gson = new Gson();	
			// The reply is parsed directly, so a null or empty res yields a null Result instead of
			// one with an error code.
			Result result = gson.fromJson(res, Result.class);
			
			return result;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}	
	
	public static Result checkEmail(Device device, String email) 
	{		
		try
		{			  
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("email", email);
			
			String res = HTTPRestClient.get(device, "check_email", args);   
			
			Gson gson = new Gson();	
			Result result = gson.fromJson(res, Result.class);
			
			return result;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
	
	public static Result get_server_message(Device device) 
	{		
		try
		{			  
			// There are no parameters, so an empty string is sent as the arguments, and whatever
			// the server says comes back in the Result fields.
			String res = HTTPRestClient.get(device, "get_server_message", "");   
			
			Gson gson = new Gson();	
			Result result = gson.fromJson(res, Result.class);
			
			return result;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
	
	public static Result signup(Device device, String username, String email, String pwd, String vkey) 
	{		
		try
		{			  
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("username", username);
			args.put("email", email);
			// The password goes into the map as given, under the key password, alongside vkey.
			// Unlike login, this method does no hashing.
			args.put("password", pwd);
			args.put("vkey", vkey);
			
			String res = HTTPRestClient.post(device, "signup", args);   
			
			Gson gson = new Gson();	
			Result result = gson.fromJson(res, Result.class);
			
			return result;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
	
	public static Result forgot_password(Device device, String email) 
	{		
		try
		{			  
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("email", email);
			
			String res = HTTPRestClient.get(device, "forgot_password", args);   
			
			Gson gson = new Gson();	
			Result result = gson.fromJson(res, Result.class);
			
			return result;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}

	public static AccessToken loginByThirdParty(Device device, String plantform, String token) 
	{		
		try
		{			  
			HashMap<String , String> args = new HashMap<String , String>();
			// plantform is sent as name_3rdparty together with the third-party token, and the
			// reply is parsed into an AccessToken.
			args.put("name_3rdparty", plantform);
			args.put("token", token);
			
			String res = HTTPRestClient.get(device, "login_3rdparty", args);   
			
			Gson gson = new Gson();	
			AccessToken accessToken = gson.fromJson(res, AccessToken.class);
			
			return accessToken;					
		}
		catch(Exception e)
		{  
			return onError(e, new AccessToken());
		}		
	}
	
	public static Result signup_3rdparty(Device device, String plantform, String token, String username, String email) 
	{		
		try
		{			  
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("name_3rdparty", plantform);
			args.put("token", token);
			args.put("username", username);
			args.put("email", email);		
			
			String res = HTTPRestClient.post(device, "signup_3rdparty", args);   
			
			Gson gson = new Gson();	
			Result result = gson.fromJson(res, Result.class);
			
			return result;					
		}
		catch(Exception e)
		{  
			// Builds the failure result inline, with the same CODE_FAILED code and exception
			// message that onError sets.
			Result result = new Result();
			result.code = "CODE_FAILED";
			result.msg = e.getMessage();
			
			return result;
		}		
	}
	
	public static AccessToken login(Device device, String username, String password) 
	{		
		try
		{			  
			// A new random check_code on each login makes pass_code different every time, even for
			// the same password.
			String checkCode = UUID.randomUUID().toString();
			// With check_code C and password digest P, the hashed input is C followed by lower(P),
			// and pass_code is the lowercased getMD5 of that string. Changing either lowercasing
			// step changes pass_code.
			String passCode	= Utils.getMD5(checkCode + (Utils.getMD5(password).toLowerCase())).toLowerCase();
			
			// Only account, pass_code and check_code are sent, so the plain password never goes
			// into the map.
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("account", username);
			args.put("pass_code", passCode);
			args.put("check_code", checkCode);			
			
			String res = HTTPRestClient.get(device, "login", args);   
			
			Gson gson = new Gson();	
			AccessToken token = gson.fromJson(res, AccessToken.class);
			
			return token; 					
		}
		catch(Exception e)
		{  
			return onError(e, new AccessToken());
		}		
	}	
	
	public static User load_user_info(Device device) 
	{		
		try
		{			  
			String res = HTTPRestClient.get(device, "load_user_info", "");   
			
			Gson gson = new Gson();	
			// Gson builds the User through its no-arg constructor, so keys missing from the reply
			// leave user_id null and user_type 0.
			User user = gson.fromJson(res, User.class);
			
			return user; 					
		}
		catch(Exception e)
		{  
			return onError(e, new User());
		}		
	}	
	
	public static PremiumPlan load_premium_plan(Device device) 
	{		
		try
		{			  
			String res = (String)HTTPRestClient.get(device, "load_premium_plan", "");   
			
			Gson gson = new Gson();	
			// An empty reply gives a null PremiumPlan. Malformed JSON makes Gson throw
			// JsonSyntaxException, which the catch below turns into CODE_FAILED.
			PremiumPlan plan = gson.fromJson(res, PremiumPlan.class);
			
			return plan; 					
		}
		catch(Exception e)
		{  
			return onError(e, new PremiumPlan());
		}
	}
}
