/*
 * Sends annotation create, update and remove calls for a Device through HTTPRestClient.post and
 * turns each JSON reply into a result object. Any exception from the request or from parsing is
 * caught and becomes a result coded CODE_FAILED via onError, so callers check code instead of
 * catching.
 */
package com.garsalor.rest.service;

import com.garsalor.rest.HTTPRestClient;
import com.garsalor.rest.model.Annotation;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.Result;
import com.garsalor.rest.model.Result4Create;

import java.util.HashMap;

public class AnnotationService extends BaseService 
{	
	public static Result4Create createAnnotation(Device device, Annotation annotation) 
	{		
		try
		{	  
			String  res = HTTPRestClient.post(device, "create_annotation", annotation);  
			Result4Create create = Result4Create.from_json(res);
			return create;					
		}
		catch(Exception e)
		{  
			return onError(e, new Result4Create());
		}		
	}
	
	public static Result updateAnnotation(Device device, Annotation annotation) 
	{		
		try
		{	  
			String  res = HTTPRestClient.post(device, "update_annotation", annotation);  
			return Result.json2result(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
	
	/**
	 * The ids go to the server under the keys link_id and annotation_id. A null id is put into the
	 * HashMap as is and sent.
	 */
	public static Result removeAnnotation(Device device, Integer link_id, Integer annoation_id) 
	{		
		try
		{
			HashMap<String , Integer> args = new HashMap<String , Integer>();
			args.put("link_id", link_id);
			args.put("annotation_id", annoation_id);
			
			String  res = HTTPRestClient.post(device, "remove_annotation", args);  
			return Result.json2result(res);					
		}
		catch(Exception e)
		{  
			return onError(e, new Result());
		}		
	}
}
