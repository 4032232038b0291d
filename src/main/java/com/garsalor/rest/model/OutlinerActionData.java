/*
 * Converts one outline bullet to and from the "v1" action JSON format. to_v1_actions builds an
 * inner Actions object whose Action copies this object's fields and packs the item details (title,
 * URL, ids, type) into a JSON string wrapped in a span. from_v1_json reverses that: it parses the
 * Actions JSON, strips the span and copies each action back into a new OutlinerActionData. The
 * inner classes are non-static, so converting reads the enclosing instance's fields directly.
 */
package com.garsalor.rest.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OutlinerActionData {
    /**
     * The parent id is kept as a string, and "0" is used when no parent is set.
     */
    public String parent_client_id = "0"; //string
    public Integer index=-1;	//整型	本点在同级中的排序，从0开始
    public Integer expand=1;	//整型	0/1 0表示折叠，1表示展开
    public String description;

    /**
     * Copied into Actions.c_key on conversion and read back from the parsed JSON.
     */
    public String c_key = "added_from_mobile_protocol_api";

    /**
     * The JSON envelope, with one c_key and a list of actions. Because it is an inner class, it
     * can be created only through an OutlinerActionData instance.
     */
    public class Actions{
        String c_key = "added_from_mobile_protocol_api";
        List<Action> data = new ArrayList<Action>();

        /**
         * Adds one action for each call, so calling this twice would send the same bullet twice.
         */
        void convert(){
            c_key = OutlinerActionData.this.c_key;
            Action action = new Action();
            action.convert();
            data.add(action);
            return;
        }

        /**
         * Serializes only this envelope's fields. The nested bulletContent is left out because it
         * is transient; its data reaches the JSON only as the content string.
         */
        public String to_json(){
            Gson gson = new Gson();
            return  gson.toJson(this);
        }

        /**
         * type takes the enclosing object's action_type, which is "create" by default.
         */
        class Action{
            String type = "create";
            ActionData data = new ActionData();

            /**
             * Field names resolve to the outermost OutlinerActionData, for example obj_type
             * becomes bulletContent.type. The content string is built last, after bulletContent
             * has been filled.
             */
            void convert(){
                type = action_type;
                data.bullet_client_id = bullet_client_id;
                data.parent_client_id = parent_client_id;
                data.index = index;
                data.expand = expand;
                data.description = description;
                data.bulletContent.title = title;
                data.bulletContent.url = url;
                data.bulletContent.linkId = linkId;
                data.bulletContent.userId = userId;
                data.bulletContent.annotCount = annotCount;
                data.bulletContent.isConvert = isConvert;
                data.bulletContent.type = obj_type;
                Gson gson = new Gson();
                // Gson leaves null fields out, so a bullet with only title "a" gives the span with
                // class garsalorItemFlag wrapping {"title":"a"}. from_v1_json strips the span with
                // its first '>' and last '<'.
                data.content = "<span class=\"garsalorItemFlag\">"
                        +gson.toJson(data.bulletContent)
                        +"</span>";
            }

            class ActionData{
                String bullet_client_id;
                String content;
                String description;
                class BulletContent {
                    String title;
                    String url;			//文档URL
                    Integer linkId;			//文档ID
                    Integer userId;			//上传人ID
                    Integer annotCount;		//总标注数
                    Boolean isConvert;
                    Integer type;
                }
                /**
                 * transient keeps this object out of the serialized JSON. It travels only inside
                 * content, and from_v1_json refills it by parsing that string.
                 */
                transient BulletContent bulletContent = new BulletContent();
                String parent_client_id = "0"; //string
                Integer index=-1;	//整型	本点在同级中的排序，从0开始
                Integer expand=1;	//整型	0/1 0表示折叠，1表示展开
            }
        }
    }

    public String action_type = "create";
    public String bullet_client_id;
    public String title;
    public String url;			//文档URL
    public Integer linkId;			//文档ID
    public Integer obj_type;
    public Integer userId;			//上传人ID
    public Integer annotCount;		//总标注数
    public Boolean isConvert;

    /**
     * The returned Actions is tied to this instance and always holds exactly one action.
     */
    public Actions to_v1_actions(){
        Actions actions = new Actions();
        actions.convert();
        return actions;
    }

    /**
     * Returns an empty list rather than null when the JSON or its data list is missing or empty.
     */
    static public List<OutlinerActionData> from_v1_json(String json){
        Gson gson = new Gson();
        Actions actions = gson.fromJson(json,Actions.class);
        ArrayList<OutlinerActionData> outlineractions = new ArrayList<OutlinerActionData>();
        if (actions==null||actions.data==null||actions.data.size()==0)  {
            return outlineractions;
        }
        // Each parsed action becomes a new OutlinerActionData, and the envelope's c_key is copied
        // onto each one.
        for (Actions.Action act:actions.data){
            OutlinerActionData newAct = new OutlinerActionData();
            newAct.c_key=actions.c_key;
            newAct.action_type = act.type;

            newAct.bullet_client_id = act.data.bullet_client_id;
            newAct.parent_client_id = act.data.parent_client_id;
            newAct.index = act.data.index;
            newAct.expand = act.data.expand;
            newAct.description = act.data.description;
            // the bullet content JSON is wrapped in a <span> element
            String content= act.data.content;
            // Keeps the text between the first '>' and the last '<'. For example, a garsalorItemFlag
            // span wrapping {"title":"a"} gives {"title":"a"}. content must be non-null and hold
            // both characters, or this throws.
            content=content.substring(content.indexOf(">") + 1, content.lastIndexOf("<"));
            // Fills the transient bulletContent from the stripped string. If the string parses to
            // null, the reads that follow throw.
            act.data.bulletContent = gson.fromJson(content,Actions.Action.ActionData.BulletContent.class);
            newAct.title = act.data.bulletContent.title;
            newAct.url = act.data.bulletContent.url;
            newAct.linkId = act.data.bulletContent.linkId;
            newAct.userId=act.data.bulletContent.userId;
            newAct.annotCount=act.data.bulletContent.annotCount;
            newAct.isConvert=act.data.bulletContent.isConvert;
            // This reverses to_v1_actions, which writes obj_type into bulletContent.type.
            newAct.obj_type=act.data.bulletContent.type;
            outlineractions.add(newAct);
        }
        return outlineractions;
    }
}
