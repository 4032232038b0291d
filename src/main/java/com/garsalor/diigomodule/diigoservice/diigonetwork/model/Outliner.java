/*
 * Outline document with its metadata and bullet points. bulletPoints starts as an empty list, and
 * Gson keeps that list when the JSON omits the field.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import java.util.ArrayList;
import java.util.List;

public class Outliner {
    public Integer outliner_id;
    public Integer user_id;
    public String title;
    public Long created_at_utc;
    public Long updated_at_utc;
    public String extra;
    public Integer max_saved_action_id;
    public Integer version_id;
    public List<BulletPoint> bulletPoints;

    public Outliner() {
        bulletPoints = new ArrayList<BulletPoint>();
    }
}
