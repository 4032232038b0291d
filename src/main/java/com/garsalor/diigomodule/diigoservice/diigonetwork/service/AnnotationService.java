/*
 * Sends annotation create, update and remove requests through HTTPRestClient.post and parses each
 * reply into a Result model. Any exception from the request or from parsing is caught and passed
 * to onError. Callers therefore get a CODE_FAILED result carrying the exception message instead of
 * a throw.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result4Create;

import java.util.HashMap;
import java.util.Map;

public class AnnotationService extends BaseService {
    // annotations
    public static Result4Create createAnnotation(Device device, Annotation data) {
        try {
            String json = HTTPRestClient.post(device, "create_annotation", data);
            return Result4Create.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new Result4Create());
        }
    }
    public static Result updateAnnotation(Device device, Annotation data) {
        try {
            String json = HTTPRestClient.post(device, "update_annotation", data);
            return Result.json2result(json);
        } catch(Exception ex) {
            return onError(ex, new Result());
        }
    }
    /**
     * Sends link_id and annotation_id together in one map; either may be null, since HashMap
     * accepts null values.
     */
    public static Result removeAnnotation(Device device, Integer link_id, Integer annotation_id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("link_id", link_id);
            data.put("annotation_id", annotation_id);
            String json = HTTPRestClient.post(device, "remove_annotation", data);
            return Result.json2result(json);
        } catch(Exception ex) {
            return onError(ex, new Result());
        }
    }
}
