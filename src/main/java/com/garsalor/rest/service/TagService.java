/*
 * Fetches tag suggestions for a url and title, and the tag cloud, each parsed into a TagList. Any
 * exception becomes onError's CODE_FAILED TagList.
 */
package com.garsalor.rest.service;

import com.garsalor.rest.HTTPRestClient;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.TagList;

import java.util.HashMap;

public class TagService extends BaseService 
{	
	public static TagList recommend_tags(Device device, String url, String title) 
	{		
		try
		{			  
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("url", url);
			args.put("title", title);
			
			String  res = HTTPRestClient.get(device, "recommend_tags", args);  
			// from_json turns a null parse into CODE_CLIENT_JSON_ERROR, so callers can tell a bad
			// reply apart from a failed request, which is coded CODE_FAILED.
			TagList tagList = TagList.from_json(res);			
			return tagList;					
		}
		catch(Exception e)
		{  
			return onError(e, new TagList());
		}		
	}
	
	public static TagList tag_cloud(Device device) 
	{		
		try
		{			 
			String  res = HTTPRestClient.get(device, "tag_cloud", "");  
			TagList tagList = TagList.from_json(res);			
			return tagList;					
		}
		catch(Exception e)
		{  
			return onError(e, new TagList());
		}	
	}
}
