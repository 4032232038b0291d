/*
 * Annotation on a link (link_id) with timestamps, content and an inline comment; ann_type is 0 for
 * a highlight, 8 for a file and 9 for a PDF highlight.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

public class Annotation {
    public final static int ANNOTATION_TYPE_HIGHLIGHT = 0;
    public final static int ANNOTATION_TYPE_FILE = 8;
    public final static int ANNOTATION_TYPE_PDF_HIGHLIGHT = 9;

    public String ann_md5;
    public String content;
    public Long created_at_utc;
    public String extra;
    public Integer id;
    public String inline_comment;
    public Integer link_id;
    public Long updated_at_utc;
    public Integer user_id;
    public Integer serial;
    public Integer serial_y;

    public Annotation() {
        ann_type = ANNOTATION_TYPE_HIGHLIGHT;
    }

    /**
     * Gson builds instances through the no-arg constructor, so JSON that omits ann_type leaves it
     * at the highlight value 0.
     */
    public Integer ann_type;
}
