/*
 * Shared constant values: string keys for item kinds, click types and action groups, integer codes
 * 100 to 107 naming library list types, a default page size and an upload size limit. The
 * readability prefix is read from a system property when the class loads, falls back to a built-in
 * base, and ends with a query parameter so a page URL can be appended directly.
 */
package com.garsalor.android;

public class Constants {

    public static final String BOOKMARK = "bookmark";
    public static final String READBILITY = System.getProperty("garsalor.readability", "https://www.app.example/") + "readability?from=mobile&url=";
    public static final String ANNOTATED = "annotated";
    public static final String AVATAR = "https://resources.app.example/images/avatar/user/";
    public static final String NOTE = "note";
    public static final String PDF = "pdf";
    public static final String IMAGE = "image";
    public static final String STARRED = "starred";
    public static final String STRING_BLANK = "blank";
    public static final String USERACTIONGROUP = "user_localAction_group";

    public static final String WEBITEM_CLICK_TYPE_BLANK = "click_blank";
    public static final String WEBITEM_CLICK_TYPE_HIGHLIGHT = "click_highlight";
    public static final String WEBITEM_CLICK_TYPE_NOTE = "click_note";

    public static final int LIBRARY_TYPE_BOOKMARK = 100;
    public static final int LIBRARY_TYPE_PDF = 101;
    public static final int LIBRARY_TYPE_IMAGE = 102;
    public static final int LIBRARY_TYPE_NOTE = 103;
    public static final int LIBRARY_TYPE_READLATER = 104;
    public static final int LIBRARY_TYPE_ALL = 105;
    public static final int LIBRAY_TYPE_NOMORE = 106;
    public static final int LIBRARY_TYPE_ANNOTATED = 107;

    /**
     * Not final, so other code can change the page size at run time.
     */
    public static int DEFAULT_PAGE_SIZE = 50;

    /**
     * 30 * 1024 * 1024 is 31,457,280 bytes, computed in int and well inside its range before
     * widening to long.
     */
    public static final long UPLOADFILESIZE = 30 * 1024 * 1024;
}
