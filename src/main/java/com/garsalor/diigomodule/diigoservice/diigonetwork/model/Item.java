/*
 * Gson-mapped record for a saved bookmark, note, PDF or image, plus constants for its string type
 * tags, mode and read flags, and numeric type codes. Fields marked transient are skipped by Gson
 * in both directions and exist only locally. The Generate factories create a new image, PDF or
 * note item whose URL is made fresh under the shared file prefix. getItemtypeByNumber maps the
 * numeric codes back to the string tags.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.Utils;

import java.util.Date;
import java.util.List;

// 图片、书签、pdf
public class Item {
    public final static String TYPE_BOOKMARK = "bookmark";
    public final static String TYPE_KINDLE = "kindle";
    public final static String TYPE_NOTE = "note";
    public final static String TYPE_PDF = "pdf";
    public final static String TYPE_IMAGE = "image";
    public final static String TYPE_IMAGE_IN_NOTE = "image_in_note";
    public final static String TYPE_IMAGE_ATTACHMENT = "image_attachment";

    public final static int MODE_PUBLIC = 0;
    public final static int MODE_PRIVATE = 2;

    public final static int READ_NO = 0;
    public final static int READ_YES = 1;

    /**
     * Transient, like flag and obj_type below, so these values never reach or come from the server
     * JSON.
     */
    public transient String bookmark_md5; // 该链接内容指纹
    public Long created_at_utc;
    public String desc; // 该链接描述
    public String item_type; // note, pdf, image, bookmark, 等等，见上面的list
    public String tags;
    public String title;
    public Long updated_at_utc;
    public String url;
    public Integer user_id;
    public Integer link_id;

    public transient Integer flag;
    public Integer mode;
    public Integer readed;
    public transient Integer obj_type;

    public Integer ann_count; // 该链接下标注数目


    public TeamNameList teams;

    public OutlinerNameList outliners;

    public List<Annotation> annotations;

    public String note_content;

    /**
     * Optional parts start as null, and Gson leaves out null fields by default. A new item
     * therefore serializes without teams, outliners, annotations or note content.
     */
    public Item() {
        teams = null;
        outliners = null;
        annotations = null;
        note_content = null;
    }

    /**
     * Values overlap between groups: 0 is both ALL and VIRTUAL, and 4 is both PRIMARY_TYPE_DOC and
     * VIRTUAL_IMAGE_PAGE. The detailed codes equal primary type × 16 + subtype in every case here;
     * for example, 49 = 3×16+1 is a normal image and 65 = 4×16+1 is a PDF.
     */
    public final static int USER_LINK_ALL = 0;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_VIRTUAL = 0;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_BOOKMARK = 1;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_NOTE = 2;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_IMAGE = 3;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_DOC = 4;
    public final static int USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_PAGE = 4;
    public final static int USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_CAPTURE = 5;
    public final static int USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_NOTE = 6;
    public final static int USER_LINK_DITEM_TYPE_BM_NORMAL = 17;
    public final static int USER_LINK_DITEM_TYPE_NOTE_TEXT = 33;
    public final static int USER_LINK_DITEM_TYPE_NOTE_RICH = 34;
    public final static int USER_LINK_DITEM_TYPE_IMAGE_NORMAL = 49;
    public final static int USER_LINK_DITEM_TYPE_IMAGE_CAPTURE = 50;
    public final static int USER_LINK_DITEM_TYPE_IMAGE_PAGE = 51;
    public final static int USER_LINK_DITEM_TYPE_DOC_PDF = 65;


    /**
     * Sets only user_id, item_type and a newly generated url and leaves every other field null.
     * GeneratePDF and GenerateNote below follow the same steps with their own type tag.
     */
    static public Item GenerateImage(Integer user_id) {
        Item item = new Item();
        item.user_id = user_id;
        item.item_type = Item.TYPE_IMAGE;
        item.url = GenerateFileUrl(user_id, item.item_type);

        return item;
    }
    static public Item GeneratePDF(Integer user_id) {
        Item item = new Item();
        item.user_id = user_id;
        item.item_type = Item.TYPE_PDF;
        item.url = GenerateFileUrl(user_id, item.item_type);

        return item;
    }

    static public Item GenerateNote(Integer user_id) {
        Item item = new Item();
        item.user_id = user_id;
        item.item_type = Item.TYPE_NOTE;
        item.url = GenerateFileUrl(user_id, item.item_type);

        return item;
    }


    /**
     * Returns prefix + item_type + "/" + shortUserId + "/" + the first 8 characters of the MD5 of
     * a timestamp-and-random string. For example, user_id 1000 gives 7666, which is "5wy" in base
     * 36, so an image URL ends in image/5wy/ followed by those 8 characters. user_id is unboxed
     * for the addition, so it must not be null.
     */
    static private String GenerateFileUrl(Integer user_id, String item_type) {

        // user id
        String shortUserId = Long.toString(user_id+6666, 36);

        // random id
        Long time_nowtime = new Date().getTime();
        String time_string = Long.toString(time_nowtime);
        Double time_random = Math.random();
        // The millisecond time together with Math.random makes the hashed string differ from call
        // to call, so repeated calls produce different short ids.
        String s = "IOS-" + time_string + "-" + String.valueOf(time_random);
        String sha = null;
        try {
            sha = Utils.getMD5(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String shortId = sha.substring(0, 8);

        String url = HTTPRestClient.getGarsalorFilePrefix() + item_type + "/" + shortUserId + "/" + shortId;

        return url;
    }

    /**
     * == against int constants unboxes number, so null throws NullPointerException. Codes 4–6 and
     * 49–51 give image, 65 gives pdf, 17 gives bookmark, and 33 and 34 give note. Every other
     * value, including 0 and the primary codes 1–3, falls back to bookmark, while 4 counts as
     * image even though PRIMARY_TYPE_DOC is also 4.
     */
    static public String getItemtypeByNumber(final Integer number) {
        if (number == USER_LINK_DITEM_TYPE_IMAGE_NORMAL || number == USER_LINK_DITEM_TYPE_IMAGE_CAPTURE || number ==  USER_LINK_DITEM_TYPE_IMAGE_PAGE
                || number == USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_PAGE || number == USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_CAPTURE || number == USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_NOTE ) {
            return TYPE_IMAGE;
        } else if(number == USER_LINK_DITEM_TYPE_DOC_PDF ){
            return TYPE_PDF;
        } else if (number == USER_LINK_DITEM_TYPE_BM_NORMAL) {
            return TYPE_BOOKMARK;
        } else if (number == USER_LINK_DITEM_TYPE_NOTE_TEXT || number == USER_LINK_DITEM_TYPE_NOTE_RICH) {
            return TYPE_NOTE;
        }
        return TYPE_BOOKMARK;
    }
}
