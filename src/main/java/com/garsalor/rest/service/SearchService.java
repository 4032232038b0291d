/*
 * Site search calls for a Device: the tag cloud and tag suggestions come back as a TagList, and
 * metadata search as an ItemList. Any exception comes back as an onError result coded CODE_FAILED.
 */
package com.garsalor.rest.service;

import com.garsalor.rest.HTTPRestClient;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.ItemList;
import com.garsalor.rest.model.ItemQuery;
import com.garsalor.rest.model.TagList;
import com.google.gson.Gson;

import java.util.HashMap;

//站内搜索
public class SearchService extends BaseService 
{
	public static TagList tag_cloud(Device device) 
	{		
		try
		{	  			
			// tag_cloud takes no parameters, so an empty string is sent as its arguments.
			String  res = HTTPRestClient.get(device, "tag_cloud", "");  
			
			Gson gson = new Gson();
			TagList tagList = TagList.from_json(res);			
			return tagList;					
		}
		catch(Exception e)
		{  
			return onError(e, new TagList());
		}		
	}
	
	public static TagList recommend_tags(Device device, String url, String title)
	{		
		try
		{	  			
			// The map values are Object here, while TagService.recommend_tags sends the same url
			// and title keys to the same endpoint with String values.
			HashMap<String , Object> args = new HashMap<String , Object>();
			args.put("url", url);
			args.put("title", title);
			
			String  res = HTTPRestClient.get(device, "recommend_tags", args);  
			return TagList.from_json(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new TagList());
		}		
	}
	
	public static ItemList search_meta(Device device, ItemQuery query)
	{		
		try
		{  			
			// The ItemQuery object itself is passed as the arguments instead of a map.
			String res = HTTPRestClient.get(device, "search_meta", query);  
			return ItemList.from_json(res); 					
		}
		catch(Exception e)
		{  
			return onError(e, new ItemList());
		}
	}
}
