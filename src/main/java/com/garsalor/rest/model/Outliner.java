/*
 * A Gson-mapped outline document, with its bullet points and version data.
 */
package com.garsalor.rest.model;

import java.util.ArrayList;
import java.util.List;

public class Outliner {
    public List<BulletPoint> bulletPoints = new ArrayList<BulletPoint>();
    public Integer version_id;
    public Integer outliner_id;
    public String title;
    public String extra;
    /**
     * Records the highest saved action id; it is read and written only through JSON.
     */
    public Integer max_saved_action_id;

    public Long created_at_utc;
    public Long updated_at_utc;

    public Integer user_id;
}
