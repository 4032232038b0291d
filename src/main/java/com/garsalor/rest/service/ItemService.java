/*
 * Wraps the item endpoints (bookmarks, notes, files, share and source links, item loading and
 * sync) as static calls that send arguments through HTTPRestClient and parse the JSON reply into a
 * matching model. Loads and sync use get, createFile uses put with raw bytes beside its argument
 * map, and the other calls use post. Every method except getAnnotatedLink catches all exceptions
 * and returns onError's CODE_FAILED result of the expected type. The Device is passed straight
 * through on each call, and the class keeps no state between calls.
 */
package com.garsalor.rest.service;

import com.garsalor.rest.HTTPRestClient;
import com.garsalor.rest.model.ActionList;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.Item;
import com.garsalor.rest.model.ItemList;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.model.Result4Create;
import com.garsalor.rest.model.ShareLink;
import com.garsalor.rest.model.SrcLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ItemService extends BaseService 
{
	/**
	 * Builds a new key from a random UUID string run through Utils.getMD5, then appends it to
	 * HTTPRestClient.getGarsalorAnnotatedLinkPrefix(). This is the one method here that declares
	 * throws Exception and lets failures reach the caller. Each call yields a different key
	 * because the UUID is random.
	 */
	public static String getAnnotatedLink() throws Exception
	{
		String uuid = UUID.randomUUID().toString();
		String key  = Utils.getMD5(uuid);						
		return HTTPRestClient.getGarsalorAnnotatedLinkPrefix() + key;		
	}
	
	/**
	 * Sends the url together with annotated_link to create_annotated_link. Only a status comes
	 * back, read with Result.json2result.
	 */
	public static Result createAnnotatedLink(Device device, String annotatedLink, String url) 
	{		
		try
		{	  			
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("url", url);
			args.put("annotated_link", annotatedLink);
			
			String  res = HTTPRestClient.post(device, "create_annotated_link", args);  
			return Result.json2result(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
	
	/**
	 * Posts an empty string as the body. The reply's share_link and item_id come back in a
	 * ShareLink.
	 */
	public static ShareLink createFileShareLink(Device device) 
	{		
		try
		{	  
			String  res = HTTPRestClient.post(device, "create_share_link", "");  
			ShareLink link = ShareLink.from_json(res);
			return link;					
		}
		catch(Exception e)
		{  
			return onError(e, new ShareLink());
		}		
	}
	
	public static ShareLink bindFileShareLink(Device device, ShareLink shareLink) 
	{		
		try
		{	  			
			String  res = HTTPRestClient.post(device, "bind_share_link", shareLink);  
			// Returns the newly parsed reply, not the shareLink object that was passed in.
			ShareLink link = ShareLink.from_json(res);			
			return link;					
		}
		catch(Exception e)
		{  
			return onError(e, new ShareLink());
		}		
	}
	
	/**
	 * Posts the Item to create_bookmark and reads the new record's id from Result4Create.link_id.
	 * createNote differs only in its endpoint.
	 */
	public static Result4Create createBookmark(Device device, Item item) 
	{		
		try
		{				
			String  res = HTTPRestClient.post(device, "create_bookmark", item);  
			Result4Create create = Result4Create.from_json(res);
			return create;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result4Create());
		}		
	}
	
	public static Result4Create createNote(Device device, Item item) 
	{		
		try
		{		
			String  res = HTTPRestClient.post(device, "create_note", item);  
			Result4Create create = Result4Create.from_json(res);
			return create;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result4Create());
		}		
	}
	
	public static Result4Create createFile(Device device, Item file_item, String name, String content_type, ByteBuffer content) 
	{		
		try
		{					
			// The values are Object because the map mixes Strings with an Item. The content
			// ByteBuffer goes to put as a separate argument, so it is not part of this map.
			HashMap<String , Object> args = new HashMap<String , Object>();			
			args.put("name", name);
			args.put("content_type", content_type);						
			args.put("file_item", file_item);
			
			String  res = HTTPRestClient.put(device, "create_file", args, content);  
			Result4Create create = Result4Create.from_json(res);
			return create;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result4Create());
		}		
	}
	
	public static Result updateBookmark(Device device, Item item) 
	{		
		try
		{	  
			// Posts to update_item rather than a bookmark-specific endpoint. Only a status is
			// returned.
			String  res = HTTPRestClient.post(device, "update_item", item);  
			return Result.json2result(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
	
	public static Result removeItem(Device device, Integer link_id) 
	{		
		try
		{	  			
			// Removes by link_id alone. A null id is still put into the map and sent.
			HashMap<String , Object> args = new HashMap<String , Object>();
			args.put("link_id", link_id); 
			
			String  res = HTTPRestClient.post(device, "remove_item", args);  
			return Result.json2result(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
	
	public static ItemList loadItems(Device device, ArrayList<Integer> linkIDs) 
	{		
		try
		{					
			HashMap<String , Object> args = new HashMap<String , Object>();
			// The whole id list goes under the single key link_ids, so one get loads many items,
			// and ItemList.from_json parses the reply.
			args.put("link_ids", linkIDs);
						
			String  res = HTTPRestClient.get(device, "load_items", args);  
			return ItemList.from_json(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new ItemList());
		}		
	}
	
	public static SrcLink loadSrcLink(Device device, String file_id) 
	{		
		try
		{				  
			// loadSrcLink and load_permanent_link differ only in their endpoint. Both key the
			// request by file_id and return a SrcLink whose url field holds the answer.
			HashMap<String , Object> args = new HashMap<String , Object>();
			args.put("file_id", file_id);
			
			String  res = HTTPRestClient.get(device, "load_src_link", args);  
			return SrcLink.from_json(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new SrcLink());
		}		
	}
	
	public static SrcLink load_permanent_link(Device device, String file_id) 
	{		
		try
		{	  
			HashMap<String , Object> args = new HashMap<String , Object>();
			args.put("file_id", file_id);
			
			String  res = HTTPRestClient.get(device, "load_permanent_link", args);  
			return SrcLink.from_json(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new SrcLink());
		}		
	}
	
	//后台收藏更新
	public static ActionList sync(Device device, String sync_point) 
	{		
		try
		{	  			
			// Sends the caller's sync_point string as given, null included. The reply becomes an
			// ActionList, or on failure an onError ActionList.
			HashMap<String , String> args = new HashMap<String , String>();
			args.put("sync_point", sync_point);
			
			String  res = HTTPRestClient.get(device, "sync", args);  
			return ActionList.from_json(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new ActionList());
		}		
	}
	
	//提交收藏列表，返回增量更新动作列表
	public static ActionList sync_init(Device device, List<Integer> link_ids)
	{		
		try
		{	  			
			// Sends the full local id list under link_ids using get, as sync does. The returned
			// ActionList holds the incremental actions.
			HashMap<String , List<Integer>> args = new HashMap<String , List<Integer>>();
			args.put("link_ids", link_ids);
			
			String  res = HTTPRestClient.get(device, "sync_init", args);  
			return ActionList.from_json(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new ActionList());
		}		
	}
}
