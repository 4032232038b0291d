/*
 * A Gson-mapped outline node that is keyed by both server and client ids.
 */
package com.garsalor.rest.model;

public class BulletPoint {
    public Long bullet_server_id;
    public Long bullet_client_id;
    /**
     * Points to the parent node's client id, not its server id.
     */
    public Long parent_client_id;

    public String content;
    public String desc;
    public String garsalor_items;

    public Double position;
    public Boolean expand;
    public Integer contributor_id;
    public Integer status;

    public String extra;
    public Long created_at_utc;
    public Long updated_at_utc;

    public Integer outliner_id;
}
