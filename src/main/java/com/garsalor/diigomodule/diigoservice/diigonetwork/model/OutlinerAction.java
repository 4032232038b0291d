/*
 * One outline action record: the outliner and contributor it belongs to, its status, a data string
 * and its created_at time.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

public class OutlinerAction {
    public Integer action_id;
    public Integer outliner_id;
    public Integer contributor_id;
    public Integer status;
    public String data;
    public long created_at;
}
