/*
 * A Gson-mapped saved item, such as a bookmark, image, note or PDF. It also has helpers that
 * create new image or note items with freshly generated URLs and that map numeric type codes to
 * type strings. Fields marked transient are skipped when Gson reads or writes the item, so they
 * are only ever set locally.
 */
package com.garsalor.rest.model;

import com.garsalor.rest.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.Utils;

import java.util.Date;
import java.util.List;

public class Item {
    public final static String TYPE_BOOKMARK="bookmark";
    public final static String TYPE_IMAGE="image";
    public final static String TYPE_NOTE="note";
    public final static String TYPE_IMAGE_IN_NOTE="image_in_note";
    public final static String TYPE_IMAGE_ATTACHMENT="image_attachment";
    public final static String TYPE_PDF="pdf";

    public final static int MODE_PUBLIC=0;
    public final static int MODE_PRIVATE=2;

    public final static int READ_NO=0;
    public final static int READ_YES=1;
    public final static int USER_LINK_ALL = 0;
    public final static int USER_LINK_DITEM_TYPE_BM_NORMAL = 17;
    public final static int USER_LINK_DITEM_TYPE_NOTE_TEXT = 33;
    public final static int USER_LINK_DITEM_TYPE_NOTE_RICH = 34;
    public final static int USER_LINK_DITEM_TYPE_IMAGE_NORMAL = 49;
    public final static int USER_LINK_DITEM_TYPE_IMAGE_CAPTURE = 50;
    public final static int USER_LINK_DITEM_TYPE_IMAGE_PAGE = 51;
    public final static int USER_LINK_DITEM_TYPE_DOC_PDF = 65;    //  PDF

    public final static int USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_PAGE = 4;
    public final static int USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_CAPTURE = 5;
    public final static int USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_NOTE = 6;




    public final static int USER_LINK_DITEM_PRIMARY_TYPE_VIRTUAL = 0;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_BOOKMARK = 1;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_NOTE = 2;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_IMAGE = 3;
    public final static int USER_LINK_DITEM_PRIMARY_TYPE_DOC = 4;



    public Integer link_id;
    public String title;
    public String url;

    /**
     * transient, like flag and obj_type: Gson neither sends nor reads it.
     */
    public transient String bookmark_md5;

    public String desc;
    public String item_type;
    public Integer ann_count;

    public Integer mode;
    public transient Integer flag;
    public transient Integer obj_type;

    public Integer readed;
    /**
     * Holds a comma-separated list of tags in one string, for example "tag1,tag2".
     */
    public String tags;                     //tag1,tag2...
    public TeamNameList teams=null;

    public OutlinerNameList outliners=null;

    public List<Annotation> annotations=null;

    public String  note_content=null;

    public Integer user_id;
    public Long created_at_utc;
    public Long updated_at_utc;


    /**
     * Only user_id, item_type and url are set. The other fields stay null.
     */
    public static Item GenerateImage(Integer user_id){
        Item item=new Item();
        item.user_id=user_id;
        item.item_type=Item.TYPE_IMAGE;
        item.url=GenerateFileUrl(user_id,item.item_type);
        return item;
    }

    public static Item GenerateNote(Integer user_id){
        Item item=new Item();
        item.user_id=user_id;
        item.item_type=Item.TYPE_NOTE;
        item.url=GenerateFileUrl(user_id,item.item_type);
        return item;
    }

    /**
     * A null user_id throws when it is unboxed. Base 36 of user_id+6666 forms the middle segment,
     * so user_id 100 gives 6766, which is "57y". The current time and Math.random() make the key
     * differ on each call, and the first 8 characters of its MD5 form the last segment. For
     * example, an image gives the file prefix followed by "image/57y/" and 8 characters.
     */
    private static String GenerateFileUrl(Integer user_id,String item_type){
        String u36=Long.toString(user_id+6666,36);
        String key="IOS-"+(new Date()).getTime()+"-"+String.valueOf(Math.random());
        String key_md5=null;

        try {
            key_md5=Utils.getMD5(key);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        String url=HTTPRestClient.getGarsalorFilePrefix()+item_type+"/"+u36+"/"+key_md5.substring(0,8);

        return url;
    }

    /**
     * Codes that are not listed, including 0 and the PRIMARY_TYPE values 1 to 3, fall back to
     * bookmark. Code 4 matches VIRTUAL_IMAGE_PAGE and so maps to image, even though
     * PRIMARY_TYPE_DOC is also 4. A null argument throws when it is unboxed. For example, 34 gives
     * note and 65 gives pdf.
     */
    public static String getItemtypeByNumber(Integer obj_type){
        String item_type;
        switch (obj_type) {
            case USER_LINK_DITEM_TYPE_BM_NORMAL:
                item_type = TYPE_BOOKMARK;
                break;
            case USER_LINK_DITEM_TYPE_IMAGE_CAPTURE:
            case USER_LINK_DITEM_TYPE_IMAGE_NORMAL:
            case USER_LINK_DITEM_TYPE_IMAGE_PAGE:
            case USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_PAGE:
            case USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_CAPTURE:
            case USER_LINK_DITEM_TYPE_VIRTUAL_IMAGE_NOTE:
                item_type = TYPE_IMAGE;
                break;
            case USER_LINK_DITEM_TYPE_NOTE_RICH:
            case USER_LINK_DITEM_TYPE_NOTE_TEXT:

                item_type = TYPE_NOTE;
                break;

            case USER_LINK_DITEM_TYPE_DOC_PDF:
                item_type = TYPE_PDF;
                break;

            default:
                item_type = TYPE_BOOKMARK;
                break;

        }
        return item_type;
    }


}
