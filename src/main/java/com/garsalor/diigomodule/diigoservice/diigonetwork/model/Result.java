/*
 * Holds the status code and message shared by the reply models that extend it, and converts
 * replies to and from JSON with Gson. Gson fills an instance made by the no-arg constructor, so a
 * reply without a code field stays CODE_OK and one without msg keeps the empty string.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

public class Result {
    public String code = "CODE_OK";
    public String msg = "";

    /**
     * The no-arg constructors in this package set this to a type name, and it is written into
     * to_json output whenever it is not null.
     */
    public String class_name;

    // result codes
    public static final String CODE_OK = "CODE_OK";
    public static final String CODE_WARN = "CODE_WARN";

    public static final String CODE_VERSION_LIMITED_SUPPORT = "CODE_VERSION_LIMITED_SUPPORT";
    public static final String MSG_VERSION_LIMITED_SUPPORT = "This version is going to be unavailable soon, please upgrade to get better experience.";

    public static final String CODE_VERSION_UNSUPPORTED = "CODE_VERSION_UNSUPPORTED";
    public static final String MSG_VERSION_UNSUPPORTED = "New version available, please upgrade to get better experience. This version is going to be unavailable soon.";

    public static final String CODE_FAILED = "CODE_FAILED";
    public static final String MSG_FAILED_INVALID_PASSWORD = "Invalid password.";
    public static final String MSG_FAILED_CANT_FIND_ACCOUNT = "Can't find account.";

    public static final String CODE_INVALID_AUTH = "CODE_INVALID_AUTH";
    public static final String CODE_INVALID_PERMISSION = "CODE_INVALID_PERMISSION";

    public static final String CODE_DATA_REQUIRED = "CODE_DATA_REQUIRED";
    public static final String CODE_DATA_OVERSIZE = "CODE_DATA_OVERSIZE";

    public static final String CODE_SERVER_JSON_ERROR = "CODE_SERVER_JSON_ERROR";
    public static final String CODE_CLIENT_JSON_ERROR = "CODE_CLIENT_JSON_ERROR";

    public static final String CODE_SERVER_ERROR = "CODE_SERVER_ERROR";

    public static final String CODE_SYNC_BROKE = "CODE_SYNC_BROKE";

    public Result() {
        class_name = "Result";
    }

    /**
     * Matching ignores case, so "code_ok" also leaves msg empty. The two version codes get their
     * fixed messages, and any other code, such as CODE_FAILED, is copied into msg.
     */
    public Result(String code) {
        this.code = code;

        if ( CODE_OK.equalsIgnoreCase(code) ) {
            return ;
        }
        else if ( CODE_VERSION_LIMITED_SUPPORT.equalsIgnoreCase(code) ){
            this.msg = MSG_VERSION_LIMITED_SUPPORT;
        }
        else if ( CODE_VERSION_UNSUPPORTED.equalsIgnoreCase(code) ){
            this.msg = MSG_VERSION_UNSUPPORTED;
        }
        else {
            this.msg = code;
        }
    }

    public Result(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static Result ResultOK() {
        return new Result();
    }

    /**
     * By default Gson leaves fields that are null out of the output.
     */
    public String to_json() {
        return (new Gson()).toJson(this);
    }

    /**
     * For null or empty input Gson returns null, and that gives a CODE_CLIENT_JSON_ERROR result
     * whose msg is that same code string. Malformed JSON throws from fromJson instead.
     */
    public static Result json2result(String json) {
        Result r = (new Gson()).fromJson(json, Result.class);
        if(r==null){
            r= new Result(CODE_CLIENT_JSON_ERROR);
        }
        return r;
    }
}
