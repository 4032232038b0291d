/*
 * Turns chosen items into new bullet nodes under a held root node and records each creation as a
 * local action. The root must be set through setTemRootTreeNode before dealAddGarsalorItem runs,
 * because that method reads the root's children and outliner id. For each item found locally, it
 * takes a client id from the outliner data source and builds span content holding the item's
 * fields as JSON. It then appends the node as the root's last child and sends one action object
 * both to processLocalData and to the view's undo record. The adapter is refreshed once at the
 * end.
 */
package com.garsalor.diigomodule.ui.bulletpoint;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointNode;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointWrapper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletPointFragmentPresenter extends MPresenter<BulletPointFragmentContract.View> implements BulletPointFragmentContract.Presenter{

    private long outlinerId;
    private long parentId;
    private List<BulletPointWrapper> mBulletPoints = new ArrayList<>();

    /**
     * This is the root under which new bullets are appended. Only setTemRootTreeNode replaces it,
     * and resetStatus clears its mTemRoot flag.
     */
    private BulletPointNode rootTreeNode;


    public BulletPointFragmentPresenter(BulletPointFragmentContract.View view) {

        super(view);
    }

    @Override
    public void processIntent(int outlinerid, long bulletpointid) {

        outlinerId = outlinerid;
        parentId = bulletpointid;

    }


    @Override
    public void setTemRootTreeNode(BulletPointNode rootTreeNode) {

        // A null argument keeps the previous root and only logs, so the root cannot be cleared
        // through this method.
        if (rootTreeNode != null) {

            this.rootTreeNode = rootTreeNode;
        }else {

            LogUtil.d("test","setTemRootTreeNode error");
        }
    }



    @Override
    public void dealAddGarsalorItem(long[] itemIds) {

        // Each item id is narrowed to int before lookup. Ids with no local item are skipped, and
        // the adapter is notified once after the whole loop.
        for(int i = 0; i<itemIds.length; i++){

            long linkId = itemIds[i];
            // search item from database
            Item garsalorItem = mDataManager.itemDataSource.loadLocalItem((int)linkId);

            // insert bulletpoint data to database.
            if (garsalorItem != null) {

                // The client id is used as the node id and also as both itemId and
                // bullet_client_id in the action data.
                long newBulletClientId = getLocalCilentId();
                BulletPointNode parentBulletNode = rootTreeNode;
                BulletPointNode item = null;

                // Using the current child count as the index appends after the last child. For
                // example, a root with 3 children gets the new node at index 3, and the next item
                // in the same call goes to index 4.
                int index = parentBulletNode.mChildrens.size();
                // The user id is turned into a string here; if that string is empty, the content
                // leaves the userId key out.
                String content = generGarsalorContent(garsalorItem,String.valueOf(GarsalorServiceimpl.getInstance().getUserId()));
                item = new BulletPointNode(content, newBulletClientId);
                parentBulletNode.addChildNodeIn(item, index);

                JSONObject info = new JSONObject();
                try {
                    String parentID = String.valueOf(parentBulletNode.mBulletClientId);
                    info.put("itemId", String.valueOf(newBulletClientId));
                    info.put("bullet_client_id", String.valueOf(newBulletClientId));
                    info.put("parent_client_id", parentID);
                    info.put("index", index);
                    info.put("content", content);
                    // parentId differs from parent_client_id: a root with a client id of 0 or
                    // below is sent as the string "null". For example, id 0 gives parent_client_id
                    // "0" but parentId "null".
                    parentID = parentBulletNode.mBulletClientId>0?parentID:"null";
                    info.put("parentId",parentID);

                    // The same info object goes first to the bullet data source and then to the
                    // view for undo, both times with a null undo payload and handle id 0.
                    processLocalData(rootTreeNode.mOutlinerId, "create", info,null,0);



                    mView.recordUndoAction(rootTreeNode.mOutlinerId, "create", info,null,0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }

        // add item successfully by local databases, then update ui.
        mView.notifyAdapter();

    }

    /**
     * Wraps the item's fields as JSON inside a garsalorItemFlag span. The url, userId and annotCount
     * fields are added only when non-empty, and a null item yields an empty string.
     */
    String generGarsalorContent(Item item, String garsalorUserId){

        if (item != null) {

            JsonObject diigoFlag = new JsonObject();
            diigoFlag.addProperty("title", item.getTitle());
            diigoFlag.addProperty("type", item.getItemType());
            if(item.getUrl().length()>0) {
                diigoFlag.addProperty("url", item.getUrl());
            }
            // linkId is always written, as a string.
            diigoFlag.addProperty("linkId", String.valueOf(item.getLink_id()));

            if(garsalorUserId.length()>0) {
                diigoFlag.addProperty("userId", garsalorUserId);
            }
            if(item.getAnnotaions().size()>0){
                diigoFlag.addProperty("annotCount", String.valueOf(item.getAnnotaions().size()));
            }


            // Gson's toString gives compact JSON, and that text sits directly between the span
            // tags.
            return "<span class=\"garsalorItemFlag\">" + diigoFlag.toString()+  "</span>";
        }

        return "";
    }


    /**
     *  reset temRoot status
     * */
    @Override
    public void resetStatus() {

        if(rootTreeNode!=null){

            // Only the flag is cleared; the node stays held as the root.
            rootTreeNode.mTemRoot = false;
        }
    }

    @Override
    public BulletPointNode getRootTreeNode() {
        return rootTreeNode;
    }




    @Override
    public long getLocalCilentId() {

        // A fresh id comes from the outliner data source on each call; the presenter keeps no
        // counter of its own.
        return mDataManager.outlinerDataSource.getClientId();
    }


    /**
     * Local data operator
     * */

    @Override
    public void processLocalData(Integer outlinerID, String action, JSONObject data, JSONObject undo, long itemID) {

        // Writes through the bullet data source, the same path dealAddGarsalorItem uses for every
        // created bullet.
        mDataManager.bulletDataSource.recordLocalAction(outlinerID, action, data, undo);
    }
}
