/*
 * Client calls for outliners: listing and loading them, creating one, sharing a link into one,
 * fetching a share link, saving edit actions, pulling actions after a known id and getting a
 * client id. Each method builds its parameters as a map or passes a model object, calls
 * HTTPRestClient get or post with an endpoint name, and parses the reply with the matching model's
 * from_json. Exceptions from the request or from parsing are caught and turned into a CODE_FAILED
 * reply through onError, so callers check code instead of catching.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.service;

import com.garsalor.diigomodule.diigoservice.diigonetwork.HTTPRestClient;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.ClientID;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerAction;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerActionList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerShareLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result4Create;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Result4CreateOutlinerAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OutlinerService extends BaseService {
    /**
     * Forwards offset and limit unchanged; the method does no paging arithmetic of its own.
     */
    public static OutlinerList loadMyOutliners(Device device, Integer offset, Integer limit) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("offset", offset);
            data.put("limit", limit);
            String ret = HTTPRestClient.get(device, "load_my_outliners", data);
            return OutlinerList.from_json(ret);
        } catch(Exception ex) {
            return onError(ex, new OutlinerList());
        }
    }

    /**
     * Loads specific outliners through get, with the whole id list under outliner_ids.
     */
    public static OutlinerList loadOutliners(Device device, ArrayList<Integer> outliner_ids) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("outliner_ids", outliner_ids);
            String ret = HTTPRestClient.get(device, "load_outliners", data);
            return OutlinerList.from_json(ret);
        } catch(Exception ex) {
            return onError(ex, new OutlinerList());
        }
    }

    /**
     * Only the title is sent. The new outliner's id is read from the reply's link_id field, since
     * Result4Create has no other id field.
     */
    public static Result4Create create_outliner(Device device, String title) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("title", title);
            String json = HTTPRestClient.post(device, "create_outliner", data);
            return Result4Create.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new Result4Create());
        }
    }

    /**
     * Sends the outliner_id and link_id pair; the reply carries status only.
     */
    public static Result share_to_outliner(Device device, Integer outliner_id, Integer link_id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("outliner_id", outliner_id);
            data.put("link_id", link_id);
            String json = HTTPRestClient.post(device, "share_to_outliner", data);
            return Result.json2result(json);
        } catch(Exception ex) {
            return onError(ex, new Result());
        }
    }


    /**
     * Uses get with the outliner id and parses the reply as OutlinerShareLink.
     */
    public static OutlinerShareLink load_outliner_share_link(Device device, Integer outliner_id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("outliner_id", outliner_id);
            String json = HTTPRestClient.get(device, "load_outliner_share_link", data);
            return OutlinerShareLink.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new OutlinerShareLink());
        }
    }

    /**
     * Sends the whole action list under acts in one post and gets a single status back. By
     * contrast, save_outliner_action sends one action and returns its action_id.
     */
    public static Result save_outliner_actions(Device device, ArrayList<OutlinerAction> acts) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("acts", acts);

            String json = HTTPRestClient.post(device, "save_outliner_actions", data);
            return Result.json2result(json);
        } catch(Exception ex) {
            return onError(ex, new Result());
        }
    }

    /**
     * The action object itself is the body; a reply without action_id leaves it 0.
     */
    public static Result4CreateOutlinerAction save_outliner_action(Device device, OutlinerAction act) {
        try {
            String json = HTTPRestClient.post(device, "save_outliner_action", act);
            return Result4CreateOutlinerAction.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new Result4CreateOutlinerAction());
        }
    }

    /**
     * Sends outliner_id with last_action_id as the point to continue from; the reply is parsed as
     * OutlinerActionList.
     */
    public static OutlinerActionList load_new_actions(Device device, Integer outliner_id, Integer last_action_id) {
        try {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("outliner_id", outliner_id);
            data.put("last_action_id", last_action_id);

            String json = HTTPRestClient.get(device, "load_new_actions", data);
            return OutlinerActionList.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new OutlinerActionList());
        }
    }

    /**
     * Posts an empty string body, as createFileShareLink does, and parses the reply as ClientID.
     */
    public static ClientID load_client_id(Device device) {
        try {
            String json = HTTPRestClient.post(device, "load_client_id", "");
            return ClientID.from_json(json);
        } catch(Exception ex) {
            return onError(ex, new ClientID());
        }
    }

}
