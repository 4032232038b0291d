/*
 * Outline bullet belonging to one outliner, with both a client id and a server id;
 * parent_client_id and position place it among its siblings.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

public class BulletPoint {
    public Integer outliner_id;
    public String garsalor_items; // json string
    public Long created_at_utc;
    public Long updated_at_utc;
    public String extra;
    public Integer contributor_id;
    public Integer status;

    public Long bullet_client_id;
    public Long bullet_server_id;
    public String content;
    public String desc;

    public Boolean expand;
    public Long parent_client_id;
    public Double position;

}
