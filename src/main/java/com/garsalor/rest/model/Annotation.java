/*
 * A Gson-mapped annotation on a link, typed as a highlight, a file or a PDF highlight.
 */
package com.garsalor.rest.model;

public class Annotation {
    public final static int ANNOTATION_TYPE_HIGHLIGHT=0;
    public final static int ANNOTATION_TYPE_FILE=8;
    public final static int ANNOTATION_TYPE_PDF_HIGHLIGHT=9;

    public Integer id;
    /**
     * A new annotation counts as a highlight unless ann_type is set.
     */
    public Integer ann_type=ANNOTATION_TYPE_HIGHLIGHT;
    public String ann_md5;

    public Integer user_id;

    public Integer serial;
    public Integer serial_y;

    public String content ;

    public String inline_comment;

    public Long created_at_utc;
    public Long updated_at_utc;

    public String extra;
    public Integer link_id;
}
