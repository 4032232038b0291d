/*
 * Flat form of an outline bullet action, with conversion to and from a v1 wire format. In the v1
 * format, Actions holds a c_key and a list of Action entries. Each entry has a type and an
 * ActionData whose content embeds the bullet's item fields as JSON inside a span. from_v1_json
 * unwraps each span and flattens every entry into its own OutlinerActionData. to_v1_actions goes
 * the other way for this single object. The nested classes are inner classes, so their convert
 * methods read the enclosing object's fields directly.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OutlinerActionData {

    public String title;
    public String url;
    public String description;
    public Integer linkId;
    public Integer userId;
    public String bullet_client_id;
    public Integer obj_type;
    /**
     * These defaults match ActionData's: parent "0", index -1, expand 1 and type "create". They
     * apply when an object is filled in by hand before to_v1_actions.
     */
    public String parent_client_id = "0";
    public Integer index = -1;
    public Integer expand = 1;
    public String action_type = "create";
    public String c_key = "added_from_mobile_protocol_api";
    public Integer annotCount;
    public Boolean isConvert;

    /**
     * Null input, null data or empty data give an empty list. Otherwise each v1 entry yields one
     * new object in the same order, and the top-level c_key is copied into every one. Each entry
     * needs a non-null data field and span content.
     */
    public static List<OutlinerActionData> from_v1_json(final String s) {
        Gson gson = new Gson();
        Actions actions = gson.fromJson(s, Actions.class);
        List<OutlinerActionData> list = new ArrayList<>();
        if (actions == null || actions.data == null || actions.data.size()==0)
            return list;
        for( Actions.Action action : actions.data) {
            OutlinerActionData data = new OutlinerActionData();
            data.c_key = actions.c_key;

            data.action_type = action.type;
            data.bullet_client_id = action.data.bullet_client_id;
            data.parent_client_id = action.data.parent_client_id;
            data.index = action.data.index;
            data.expand = action.data.expand;
            data.description = action.data.description;

            // content为<span>包裹的json
            String content = action.data.content;
            // Takes the text between the first '>' and the last '<'. For <span
            // class="garsalorItemFlag">{...}</span> this yields {...}; a '<' inside the JSON is kept,
            // because only the last '<' ends the cut. content must be non-null and hold both
            // characters in that order, or this throws.
            String content_json = content.substring(content.indexOf(">") + 1, content.lastIndexOf("<"));
            // bulletContent is transient, so Gson never fills it from the wire. It is populated
            // here from the unwrapped span text.
            action.data.bulletContent = gson.fromJson(content_json, Actions.Action.ActionData.BulletContent.class);

            data.title = action.data.bulletContent.title;
            data.url = action.data.bulletContent.url;
            data.linkId = action.data.bulletContent.linkId;
            data.userId = action.data.bulletContent.userId;
            data.annotCount = action.data.bulletContent.annotCount;
            data.isConvert = action.data.bulletContent.isConvert;
            data.obj_type = action.data.bulletContent.type;
            list.add(data);
        }
        return list;
    }

    /**
     * Returns an Actions with exactly one entry built from this object's current fields; call
     * to_json on it for the wire text. Gson writes fields in declaration order and leaves out
     * nulls, so the result has the shape
     * {"c_key":…,"data":[{"data":{"bullet_client_id":…,"parent_client_id":"0","index":-1,"expand":1,"content":"<span
     * …>{…}</span>"},"type":"create"}]}.
     */
    public Actions to_v1_actions(){
        Actions actions = new Actions();
        actions.convert();
        return actions;
    }

    // v1格式的大纲action
    public class Actions{
        String c_key = "added_from_mobile_protocol_api";
        List<Action> data = new ArrayList<>();

        /**
         * Appends one entry per call, so a second call would add a duplicate. to_v1_actions calls
         * it once on a fresh object.
         */
        void convert(){
            c_key = OutlinerActionData.this.c_key;
            Action action = new Action();
            action.convert();
            data.add(action);

        }
        /**
         * The transient bulletContent is left out, so the item fields reach the wire only through
         * the span string in content.
         */
        public String to_json(){
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        class Action{
            ActionData data = new ActionData();
            String type = "create";


            /**
             * OutlinerActionData.this reaches through both inner levels to the object that
             * to_v1_actions was called on.
             */
            void convert(){
                type = OutlinerActionData.this.action_type;
                data.bullet_client_id=OutlinerActionData.this.bullet_client_id;
                data.parent_client_id =OutlinerActionData.this.parent_client_id;
                data.index=OutlinerActionData.this.index;
                data.expand=OutlinerActionData.this.expand;
                data.description=OutlinerActionData.this.description;

                data.bulletContent.title=OutlinerActionData.this.title;
                data.bulletContent.url=OutlinerActionData.this.url;
                data.bulletContent.linkId=OutlinerActionData.this.linkId;
                data.bulletContent.userId=OutlinerActionData.this.userId;
                data.bulletContent.annotCount=OutlinerActionData.this.annotCount;
                data.bulletContent.isConvert=OutlinerActionData.this.isConvert;
                data.bulletContent.type=OutlinerActionData.this.obj_type;

                Gson gson = new Gson();
                // Inverse of the cut in from_v1_json. Gson escapes < and > in string values by
                // default, so text in a title cannot end the cut early. For example, title "A" and
                // linkId 5 give content <span
                // class="garsalorItemFlag">{"title":"A","linkId":5}</span>.
                data.content = "<span class=\"garsalorItemFlag\">"+ gson.toJson(data.bulletContent)+"</span>";
            }

            class ActionData{
                String bullet_client_id;
                String parent_client_id = "0";
                Integer index = -1;
                Integer expand = 1;
                String description;
                String content;
                /**
                 * Kept out of serialization and written into content as JSON instead.
                 */
                transient BulletContent bulletContent = new BulletContent();

                class BulletContent{
                    String title;
                    String url;
                    Integer type;
                    Integer userId;
                    Integer linkId;
                    Integer annotCount;
                    Boolean isConvert;
                }
            }
        }

    }




}
