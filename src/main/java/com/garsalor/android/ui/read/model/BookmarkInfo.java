package com.garsalor.android.ui.read.model;

import com.google.gson.JsonElement;

/**
 * Highlight data the page highlighter hands back (GarsalorJava.highlightSelectionCallback), read
 * with Gson.
 */
public class BookmarkInfo {

    public static class AnnotationBean {
        /**
         * The annotation's md5 key.
         */
        public String id;
        public String content;
        /**
         * Highlight position and color, kept as JSON and stored again as a JSON string.
         */
        public JsonElement extra;
        public Integer type;
        /**
         * Sticky note text the highlighter sends with a new highlight (tree B's browser module
         * opens the sticky note editor when it is set).
         */
        public String sticknote;
    }
}
