/*
 * onError marks a reply object CODE_FAILED with the exception's message, which may be null, and
 * returns that same object typed as its subclass.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result;

public class BaseService {
    static <T extends Result> T onError(Exception ex, T ret) {
        ret.code = Result.CODE_FAILED;
        ret.msg = ex.getMessage();

        return ret;
    }

}
