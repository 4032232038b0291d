/*
 * The base reply shape for the REST API, holding a status code, a message and a class_name tag
 * that is serialized with the JSON. Subclasses call the no-argument constructor and then overwrite
 * class_name with their own name. Their from_json helpers, like json2result here, turn an
 * unparseable reply into CODE_CLIENT_JSON_ERROR instead of returning null.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

public class Result {
    public static final String CODE_OK="CODE_OK";
    public static final String CODE_WARN="CODE_WARN";
    public static final String CODE_FAILED="CODE_FAILED";
    public static final String CODE_CLIENT_JSON_ERROR="CODE_CLIENT_JSON_ERROR";
    public static final String CODE_SERVER_JSON_ERROR="CODE_SERVER_JSON_ERROR";
    public static final String CODE_INVALID_AUTH="CODE_INVALID_AUTH";
    public static final String CODE_INVALID_PERMISSION="CODE_INVALID_PERMISSION";
    public static final String CODE_DATA_REQUIRED="CODE_DATA_REQUIRED";
    public static final String CODE_DATA_OVERSIZE="CODE_DATA_OVERSIZE";
    public static final String CODE_SERVER_ERROR="CODE_SERVER_ERROR";
    public static final String CODE_SYNC_BROKE = "CODE_SYNC_BROKE";
    public static final String CODE_VERSION_UNSUPPORTED = "CODE_VERSION_UNSUPPORTED";
    public static final String CODE_VERSION_LIMITED_SUPPORT = "CODE_VERSION_LIMITED_SUPPORT";

    public static final String MSG_FAILED_INVALID_PASSWORD = "Invalid password.";
    public static final String MSG_FAILED_CANT_FIND_ACCOUNT = "Can't find account.";
	public static final String MSG_VERSION_UNSUPPORTED = "New version available, please upgrade to get better experience. This version is going to be unavailable soon.";
    public static final String MSG_VERSION_LIMITED_SUPPORT = "This version is going to be unavailable soon, please upgrade to get better experience.";

    /**
     * These initializers also run for the constructors that take a code, so code and msg start
     * from these values there too.
     */
    public String code= CODE_OK;
    public String msg="";
    //类名，随 JSON 一起序列化
    public String class_name;

    /**
     * Gson calls this constructor when it parses JSON, so a reply missing code or msg keeps
     * CODE_OK and "".
     */
    public Result(){
        code= CODE_OK;
        msg="";
        class_name = "Result";
    }
    /**
     * class_name is left null here, because only the no-argument constructor sets it. The code is
     * matched without regard to case, so "code_version_unsupported" picks MSG_VERSION_UNSUPPORTED.
     * Any other code becomes its own message; a null code gives a null msg.
     */
    public Result(String code){
        this.code = code;
        if (CODE_OK.equalsIgnoreCase(code)) {
            msg="";
        } else if (CODE_VERSION_LIMITED_SUPPORT.equalsIgnoreCase(code)) {
            msg = MSG_VERSION_LIMITED_SUPPORT;
        } else if (CODE_VERSION_UNSUPPORTED.equalsIgnoreCase(code)) {
            msg = MSG_VERSION_UNSUPPORTED;
        } else {
            msg = code;
        }
    }
    /**
     * Stores both values as given, and class_name stays null.
     */
    public Result(String code,String msg){
        this.code=code;
        this.msg=msg;
    }
    static public Result ResultOK(){
        return new Result();
    }
    /**
     * Any unparseable reply becomes CODE_CLIENT_JSON_ERROR with the same text as its msg, so
     * callers never get null.
     */
    static public Result json2result(String json){
        Gson gson = new Gson();
        Result r=gson.fromJson(json,Result.class);
        if (r==null) {
            return new Result(CODE_CLIENT_JSON_ERROR);
        }
        else {
            return r;
        }
    }
    /**
     * Serializes every field, including class_name and any subclass fields that are not transient.
     */
    public String to_json(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
