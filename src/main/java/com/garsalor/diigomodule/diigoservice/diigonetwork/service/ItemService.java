/*
 * Client calls for bookmarks, notes, files, annotated and share links, item loading and sync. Each
 * method builds a request body, either a model object or a map of named parameters, and sends it
 * to a named endpoint through HTTPRestClient get, post or put. The JSON reply is parsed with the
 * matching model's from_json. Any exception inside the try, from the request or from parsing, goes
 * to onError, so these methods return a CODE_FAILED model rather than throw. getAnnotatedLink is
 * the one method that lets its errors propagate.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import android.util.Log;

import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ActionList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ItemList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result4Create;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ShareLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.SrcLink;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ItemService extends BaseService {
    // bookmarks
    public static String getAnnotatedLink() throws Exception {
        // Hashing a random UUID gives a suffix that differs on each call, and it is appended to
        // the prefix from HTTPRestClient.
        String rand = UUID.randomUUID().toString();
        String md5 = Utils.getMD5(rand);
        return HTTPRestClient.getGarsalorAnnotatedLinkPrefix() + md5;
    }

    /**
     * Sends the target url together with the annotated_link string in one map; the reply carries
     * status only.
     */
    public static Result createAnnotatedLink(Device device, String annotated_link, String url) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("url", url);
            data.put("annotated_link", annotated_link);
            String json = HTTPRestClient.post(device, "create_annotated_link", data);
            return Result.json2result(json);
        } catch(Exception ex) {
            return onError(ex, new Result());
        }
    }

    /**
     * Posts an empty string as the body, so the request carries no parameters of its own; item_id
     * and share_link are read from the reply.
     */
    public static ShareLink createFileShareLink(Device device) {
        try {
            String json = HTTPRestClient.post(device, "create_share_link", "");
            return ShareLink.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new ShareLink());
        }
    }
    /**
     * Posts the given ShareLink as the body and returns a fresh ShareLink parsed from the reply,
     * not the object passed in.
     */
    public static ShareLink bindFileShareLink(Device device, ShareLink data) {
        try {
            String json = HTTPRestClient.post(device, "bind_share_link", data);
            return ShareLink.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new ShareLink());
        }
    }

    public static Result4Create createBookmark(Device device, Item data) {
        try {
            String json = HTTPRestClient.post(device, "create_bookmark", data);
            return Result4Create.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new Result4Create());
        }
    }

    /**
     * Same flow as createBookmark but to create_note, with the new id read into link_id.
     */
    public static Result4Create createNote(Device device, Item data) {
        try {
            String json = HTTPRestClient.post(device, "create_note", data);
            return Result4Create.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new Result4Create());
        }
    }

    /**
     * File metadata travels in the map (name, content_type and the Item under file_item), while
     * the raw bytes go as the separate ByteBuffer argument of put, the only put call in this
     * class.
     */
    public static Result4Create createFile(Device device, Item file, String name, String content_type, ByteBuffer fileData) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("name", name);
            data.put("content_type", content_type);
            data.put("file_item", file);

            String json = HTTPRestClient.put(device, "create_file", data, fileData);
            return Result4Create.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new Result4Create());
        }
    }

    /**
     * Posts to update_item, so the endpoint name differs from the method name; the reply holds
     * status only.
     */
    public static Result updateBookmark(Device device, Item data) {
        try {
            String json = HTTPRestClient.post(device, "update_item", data);
            return Result.json2result(json);
        } catch(Exception ex) {
            return onError(ex, new Result());
        }
    }

    public static Result removeItem(Device device, Integer link_id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("link_id", link_id);
            String json = HTTPRestClient.post(device, "remove_item", data);
            return Result.json2result(json);
        } catch(Exception ex) {
            return onError(ex, new Result());
        }
    }

    /**
     * Sends the whole id list under link_ids through get and returns the reply parsed as ItemList.
     */
    public static ItemList loadItems(Device device, ArrayList<Integer> link_ids) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("link_ids", link_ids);
            String json = HTTPRestClient.get(device, "load_items", data);
            return ItemList.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new ItemList());
        }
    }
    /**
     * Puts the url list under the link_ids key for load_items_by_link and logs the raw reply at
     * debug level before parsing.
     */
    public static ItemList loadItemsByurls(Device device, ArrayList<String> urls)
    {
        try {
            Map<String, Object> data=new HashMap<String, Object>();
            data.put("link_ids",urls);
            String json =HTTPRestClient.get(device,"load_items_by_link",data);
            Log.d("test loadItemsByurls",json);
            return ItemList.from_json(json);
        }catch (Exception ex)
        {
            return  onError(ex,new ItemList());
        }
    }

    /**
     * Sends the id as file_id; the reply's url field is read into SrcLink.
     */
    public static SrcLink loadSrcLink(Device device, String id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("file_id", id);
            String json = HTTPRestClient.get(device, "load_src_link", data);
            return SrcLink.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new SrcLink());
        }
    }

    /**
     * Same request shape as loadSrcLink, but sent to load_permanent_link.
     */
    public static SrcLink load_permanent_link(Device device, String id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("file_id", id);
            String json = HTTPRestClient.get(device, "load_permanent_link", data);
            return SrcLink.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new SrcLink());
        }
    }

    /**
     * The caller's latest_action_id is sent under the sync_point key, and the reply is parsed as
     * ActionList.
     */
    public static ActionList sync(Device device, String latest_action_id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("sync_point", latest_action_id);
            String json = HTTPRestClient.get(device, "sync", data);
            return ActionList.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new ActionList());
        }
    }

    /**
     * Starts from a list of link ids instead of a sync point, sending them under link_ids to
     * sync_init.
     */
    public static ActionList sync_init(Device device, List<Integer> link_ids) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("link_ids", link_ids);
            String json = HTTPRestClient.get(device, "sync_init", data);
            return ActionList.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new ActionList());
        }
    }
}
