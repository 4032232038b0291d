/*
 * Calls the outliner endpoints for a Device. It loads outliners either paged or by id into an
 * OutlinerList, creates one and returns its new id in a Result4Create, and shares a link into an
 * outliner with a status-only Result. Each call catches any exception and returns onError's
 * CODE_FAILED object of the matching type.
 */
package com.garsalor.rest.service;

import com.garsalor.rest.HTTPRestClient;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.OutlinerList;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.model.Result4Create;

import java.util.ArrayList;
import java.util.HashMap;

//微思库（Outliner）
public class OutlinerService extends BaseService 
{
	public static OutlinerList loadMyOutliners(Device device, Integer start, Integer size) 
	{		
		try
		{			  
			// start and size become the server's offset and limit. For example, start 20 with size
			// 10 asks for the third page of ten.
			HashMap<String , Integer> args = new HashMap<String , Integer>();
			args.put("offset", start);
			args.put("limit", size);
			
			String  res = HTTPRestClient.get(device, "load_my_outliners", args);  
			return OutlinerList.from_json(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new OutlinerList());
		}		
	}
	
	public static OutlinerList loadOutliners(Device device, ArrayList<Integer> outliner_ids) 
	{		
		try
		{			  
			// The map's value type is ArrayList<Integer>, so the whole id list is sent as one
			// argument under outliner_ids.
			HashMap<String, ArrayList<Integer>> args = new HashMap<String, ArrayList<Integer>>();
			args.put("outliner_ids", outliner_ids);
			
			String  res = HTTPRestClient.get(device, "load_outliners", args);  
			return OutlinerList.from_json(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new OutlinerList());
		}		
	}
	
	//创建微思库
	public static Result4Create create_outliner(Device device, String title) 
	{		
		try
		{						
			// The title is the only argument. A nonzero link_id in the returned Result4Create
			// carries the new outliner's id.
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("title", title);
			
			String  res = HTTPRestClient.post(device, "create_outliner", args);  
			Result4Create create = Result4Create.from_json(res);			
			return create;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result4Create());
		}		
	}
	
	//分享到指定微思库
	public static Result share_to_outliner(Device device, Integer outliner_id, Integer link_id)
	{		
		try
		{	  			
			// Both ids are Integer values in one map, and a null in either is sent as is.
			HashMap<String , Integer> args = new HashMap<String , Integer>();
			args.put("outliner_id", outliner_id);
			args.put("link_id", link_id);
			
			String  res = HTTPRestClient.post(device, "share_to_outliner", args);  
			return Result.json2result(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
}
