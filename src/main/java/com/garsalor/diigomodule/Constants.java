/*
 * Shared constants for the module: item type strings, span style codes, library list type codes,
 * web item click keys and web address bases. A few fields are mutable statics rather than
 * constants: an SDK API handle, the default page size and a bullet point id value.
 */
package com.garsalor.diigomodule;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constants {

    public static final String USERACTIONGROUP = "user_localAction_group";

    //dmbase
    public static IWXAPI iwxapi;

    /**
     * 30 × 1024 × 1024 = 31,457,280 bytes, i.e. 30 MiB.
     */
    public static final long UPLOADFILESIZE = 30*1024*1024;

    //garsalorItem
    public static final String ANNOTATED = "annotated";
    public static final String BOOKMARK = "bookmark";
    public static final String IMAGE = "image";
    public static final String NOTE = "note";
    /**
     * AnnotationRepository compares the item type with this string using equals, so stored item
     * types must match it exactly, including case.
     */
    public static final String PDF = "pdf";
    public static final String STARRED = "starred";
    public static final String KINDLE = "kindle";

    /**
     * Not final, so any code can change this value at runtime for every reader.
     */
    public static int DEFAULT_PAGE_SIZE = 50;

    //protect from empty blank
    public static final String STRING_BLANK = "blank";

    /**
     * Bit flags. SPAN_NORMAL is 1, SPAN_GARSALOR_ITEM is 2, and SPAN_NORMAL_LINK sets both bits,
     * giving 3.
     */
    public static final int SPAN_NORMAL = 1 << 0;
    public static final int SPAN_GARSALOR_ITEM = 1 << 1;
    public static final int SPAN_NORMAL_LINK = 1 << 1 | 1 << 0;

    /**
     * Style codes combine by addition rather than by bits: bold is 10, italic 20 and strike 40.
     * Bold with italic is 30, bold with strike 50, italic with strike 60, and all three 70, so
     * each sum maps back to one set of styles.
     */
    public static final int SPAN_BOLD = 10;
    public static final int SPAN_ITALIC = 20;
    public static final int SPAN_STRIKE = 40;
    public static final int SPAN_BOLD_ITALIC = 30;
    public static final int SPAN_ITALIC_STRIKE = 60;
    public static final int SPAN_BOLD_STRIKE = 50;
    public static final int SPAN_BOLD_ITALIC_STRIKE = 70;


    //ui
    public static final int LIBRARY_TYPE_BOOKMARK = 100;
    /**
     * Library type codes run from 100 to 108 with no repeats, above the span codes (1 to 70).
     */
    public static final int LIBRARY_TYPE_PDF = 101;
    public static final int LIBRARY_TYPE_IMAGE = 102;
    public static final int LIBRARY_TYPE_NOTE = 103;
    public static final int LIBRARY_TYPE_READLATER = 104;
    public static final int LIBRARY_TYPE_ALL = 105;
    public static final int LIBRARY_TYPE_NO_MORE = 106;
    public static final int LIBRARY_TYPE_ANNOTATED = 107;
    public static final int LIBRARY_TYPE_KINDLE = 108;

    public static long BULLETPOINT_ID = 100000L;

    public static final String WEBITEM_CLICK_TYPE_NOTE = "click_note";
    public static final String WEBITEM_CLICK_TYPE_HIGHLIGHT = "click_highlight";
    public static final String WEBITEM_CLICK_TYPE_BLANK = "click_blank";

    /**
     * Built once when the class loads. The garsalor.readability system property replaces the base
     * address when it is set, and setting the property later has no effect. The value ends in
     * "url=", so a page address is appended after it.
     */
    public static final String READBILITY = System.getProperty("garsalor.readability", "https://www.garsalor.com/") + "readability?from=mobile&url=";
    public static final String AVATAR = "https://resources.garsalor.com/images/avatar/user/";

}
