/*
 * Shared failure path: onError sets the given result's code to CODE_FAILED and its msg to the
 * exception message (null if the exception has none), then returns that same object.
 */
package com.garsalor.rest.service;

import com.garsalor.rest.model.Result;

public class BaseService 
{
	static <T extends Result> T onError(Exception e, T result) 
	{
		result.code = "CODE_FAILED";
		result.msg = e.getMessage();
		return result;
	}
}
