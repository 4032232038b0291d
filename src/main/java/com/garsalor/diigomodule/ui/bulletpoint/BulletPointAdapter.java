/*
 * Shows a tree of BulletPointNode as a flat, editable RecyclerView list, where each row is the
 * node at a show position under temRootNode. Row views write edits straight into the nodes through
 * editContentText. Each change to content, description, expansion, position, creation or deletion
 * is reported to the listener's processLocalData as a mode name, a data object and a previous
 * object that holds the values before the change. Structural changes alter the tree first, then
 * record the move, then call notifyDataSetChanged so rows are recomputed from the tree. Link
 * clicks and messages from row text views pass through this adapter to clickUrl.
 */
package com.garsalor.diigomodule.ui.bulletpoint;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.adapter.BaseMultiTypeAdapter;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigobase.util.UIUtil;
import com.garsalor.diigomodule.diigobaseUI.widget.DBulletPointTextView;
import com.garsalor.diigobase.widget.recyclerview.BaseViewHolder;
import com.garsalor.diigomodule.diigobaseUI.widget.recyclerview.BulletPointLevelView;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointNode;
import com.garsalor.diigomodule.ui.event.OutlinerEditEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletPointAdapter extends BaseMultiTypeAdapter implements DBulletPointTextView.BulletpointCallback {

    /**
     * Host callbacks. The adapter keeps no history of its own, so processLocalData receives every
     * recorded change with its outliner id, mode, new values and prior values.
     */
    public interface BulletPointAdapterListener{

         void onItemClick(long clientId, String content);

         void removeCurrentItem(String clientId);

         void handleEnterEvent(String clientId);

         void processLocalData(Integer outlinerId, String mode, JSONObject data, JSONObject previous, long operationDate);

         /**
          * Checked when the content field loses focus; false skips recording that edit.
          */
         boolean shoudRecordTextChange();

    }

    /**
     * View type of the trailing row at show position calShowSize() - 1, which gets the bottom
     * layout and no binding.
     */
    private static final int TYPE_BOTTOM = 3;

    /**
     * Root of the displayed subtree. Rows are its descendants by show position, and every
     * processLocalData call uses its mOutlinerId.
     */
    private BulletPointNode temRootNode;

    private BulletPointAdapterListener adapterListener;

    /**
     * Receiver for link clicks and messages forwarded from the row text views; while null, they
     * are dropped.
     */
    private DBulletPointTextView.BulletpointCallback clickUrl;

    /**
     * Marks the given root as the temporary root, which moveItemFrom and moveItemLeftOrRight check
     * to find top-level rows. Ids are not declared stable, even though getItemId returns client
     * ids.
     */
    public BulletPointAdapter(final Context context, BulletPointNode root, BulletPointAdapterListener listener) {
        super(context);
        adapterListener = listener;
        temRootNode = root;
        temRootNode.mTemRoot = true;
        setHasStableIds(false);
    }

    /**
     * Swaps the tree that rows are read from. Unlike the constructor, it leaves mTemRoot as the
     * caller set it, and it does not notify the list.
     */
    public void setTemRootNode(BulletPointNode temRootNode) {
        this.temRootNode = temRootNode;
    }

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    /**
     * Client id of the node at a show position, used as the RecyclerView item id.
     */
    public long getUniqueItemId(int position) {
        return temRootNode.getChildByShowPosition(position).mBulletClientId;
    }

    @Override
    protected int itemCount() {
        // Reports one fewer than calShowSize(); itemType treats calShowSize() - 1 as the bottom
        // row.
        return temRootNode.calShowSize() - 1;
    }

    @Override
    protected int itemType(int position) {
        if (position == temRootNode.calShowSize() - 1) {
            return TYPE_BOTTOM;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    @Override
    protected int[] itemLayoutResourceIds() {
            return new int[] {
            R.layout.layout_bullet_point_edit_item,
                    R.layout.layout_bullet_point_item_bottom
                    };
    }

    @Override
    protected int[] itemTypeIds() {
        // Must line up index for index with itemLayoutResourceIds: ITEM_TYPE_NORMAL uses the item
        // layout and TYPE_BOTTOM uses the bottom layout.
        return new int[] {ITEM_TYPE_NORMAL, TYPE_BOTTOM};
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, int position) {
        // The bottom row has no bound data, so only node rows get views filled and listeners
        // attached. Listeners are set anew on every bind and capture this position's node, so a
        // recycled holder acts on its current node.
        if (position != temRootNode.calShowSize() - 1) {
            final BulletPointNode bulletPointLocal = temRootNode.getChildByShowPosition(position);
            LogUtil.d("test","mPosition " +bulletPointLocal.mPosition);
            // The holder id and both view tags carry the client id; the editor and key listeners
            // read the tag to tell the host which row fired.
            holder.itemId = bulletPointLocal.mBulletClientId;
            final DBulletPointTextView contentTv = holder.get(R.id.bullet_content);
            contentTv.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
            contentTv.setRawInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            contentTv.setTag(bulletPointLocal.mBulletClientId);
            DBulletPointTextView descTv = holder.get(R.id.des_note);
            descTv.setTag(bulletPointLocal.mBulletClientId);

            contentTv.bulletpointCallback = this;

            // Returning true marks the long click handled, so no further long-click handling runs
            // on the content view.
            contentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            contentTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Content is recorded only when focus leaves and the host agrees, and
                    // editContentText drops it if unchanged. The description below is recorded on
                    // any focus loss.
                    if (!hasFocus && adapterListener.shoudRecordTextChange()) {
                        String content = ((DBulletPointTextView)v).getGarsalorContent(0, false, false);
                        editContentText(bulletPointLocal.mBulletClientId, content, null, false);
                    }
                }
            });

            descTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String desc = ((DBulletPointTextView)v).getGarsalorContent(0, false, false);
                        editContentText(bulletPointLocal.mBulletClientId, null, desc, false);
                    }
                }
            });

            TextView childCountTv = holder.get(R.id.child_count_tv);
            ImageView action = holder.get(R.id.action_type);
            // The icon shows state: a dot for a leaf, minus when expanded, plus when collapsed.
            if (bulletPointLocal.mChildrens.size() == 0) {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dot));
            } else {
                if (bulletPointLocal.mExpand) {
                    action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shape_minus));
                } else {
                    action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shape_plus));
                }
            }
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves ignore the tap. The flag is flipped first, so editContentText with
                    // expand true records the new state and its opposite as previous. A full
                    // refresh follows because the number of visible rows below changes.
                    if (bulletPointLocal.mChildrens.size() > 0) {
                        if (bulletPointLocal.mExpand) {
                            bulletPointLocal.mExpand = false;
                        } else {
                            bulletPointLocal.mExpand = true;
                        }
                        editContentText(bulletPointLocal.mBulletClientId, null, null, true);
                        notifyDataSetChanged();
                    }
                }
            });

            RelativeLayout pointLevel = holder.get(R.id.point_level);
            BulletPointLevelView backGround = holder.get(R.id.backgroud);

            contentTv.setBulletPointWrapper(bulletPointLocal);

            // An empty description hides the note field without setting its text.
            if(!TextUtils.isEmpty(bulletPointLocal.mDesc)){
                descTv.setGarsalorContent(bulletPointLocal.mDesc);
                descTv.setVisibility(View.VISIBLE);
            }else {
                descTv.setVisibility(View.GONE);
            }

            // The count shows only for a collapsed node with children and gives the number of
            // direct children; for example, 4 hidden children shows 4.
            if (bulletPointLocal.mChildrens.size() == 0 || bulletPointLocal.mExpand && bulletPointLocal.mChildrens.size() > 0) {
                childCountTv.setVisibility(View.INVISIBLE);
            } else {
                childCountTv.setVisibility(View.VISIBLE);
                childCountTv.setText(String.valueOf(bulletPointLocal.mChildrens.size()));
            }


            childCountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the node only when it has children, passing its client id and current
                    // visible text.
                    if (adapterListener != null) {
                        if(bulletPointLocal.mChildrens.size() > 0)
                        adapterListener.onItemClick(bulletPointLocal.mBulletClientId, contentTv.getText().toString());
                    }
                }
            });

            // Indent depth is one less than getBulletPointLevel, so level-1 nodes get no spacer.
            // At level 3 the spacer is 2 × 24dp = 48dp wide and the background gets a count of 2.
            int level = bulletPointLocal.getBulletPointLevel() - 1;
            if (level > 0) {
                pointLevel.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = pointLevel.getLayoutParams();
                params.width = UIUtil.dipToPx(mContext, 24) * level;
                pointLevel.setLayoutParams(params);
                backGround.setCount(level);
            } else {
                backGround.setCount(0);
                pointLevel.setVisibility(View.GONE);
            }


            // On release of delete in an empty note, posts an OutlinerEditEvent with status 128
            // for subscribers. Returning false lets the view process the key as usual.
            descTv.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                            if (((DBulletPointTextView)v).getText().toString().length() == 0) {
                                OutlinerEditEvent outlinerEditEvent = new OutlinerEditEvent();
                                outlinerEditEvent.setStatus(128);
                                EventBus.getDefault().post(outlinerEditEvent);
                            }
                        }
                    }
                    return false;
                }
            });

            contentTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action reports this row's client id from the tag; returning false
                    // keeps the view's default action handling.
                    String clientId = v.getTag().toString();
                    adapterListener.handleEnterEvent(clientId);
                    return false;
                }
            });

            contentTv.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete is handled on key down with no selection, before the view removes a
                    // character.
                    DBulletPointTextView textView = (DBulletPointTextView) v;
                    Editable editable = textView.getText();
                    int start = Selection.getSelectionStart(editable);
                    int end = Selection.getSelectionEnd(editable);
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                            if (start == end) {
                                // deleting at a link span removes the whole link at once
                                DBulletPointTextView.TouchableSpan[] spans = editable.getSpans(start, end, DBulletPointTextView.TouchableSpan.class);
                                // A span with an empty link id falls through: nothing is consumed
                                // and the empty-row check below is skipped.
                                if(spans.length > 0){
                                    if(!TextUtils.isEmpty(spans[0].getLinkId())) {
                                        editable.replace(editable.getSpanStart(spans[0]), editable.getSpanEnd(spans[0]), "");
                                        editable.removeSpan(spans[0]);
                                        return true;
                                    }
                                }
                                else if (editable.toString().length() == 0) {
                                    // With no span at the cursor and empty text, delete asks the
                                    // host to remove the row. False is still returned, so the key
                                    // also reaches the view.
                                    String clientId = v.getTag().toString();
                                    adapterListener.removeCurrentItem(clientId);
                                }
                            }
                        }
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Show position of the node with this client id, searched from offset 0 under the temporary
     * root.
     */
    public int getIndexOfItem(long id) {
         return temRootNode.getPositionForNode(id, 0);
    }


    public void moveItemFrom(int fromPosition, int toPosition, long itemId, boolean asChild) {
        // Equal positions, negative positions, or an itemId of 0 or less return without any
        // change.
        if(fromPosition == toPosition || fromPosition < 0 || toPosition < 0 || itemId <= 0){
            return;
        }
        // The old parent and index are read before the move, so the recorded previous values
        // describe the original place.
        final BulletPointNode sourceNode = temRootNode.getChildByShowPosition(fromPosition);
        final long oldParentId = sourceNode.mParent.mBulletClientId;
        int oldPosition = sourceNode.mParent.getIndexChild(sourceNode.mBulletClientId);

        BulletPointNode destTemLocal = temRootNode.findNodeChildBy(itemId);
        int desPosition;
        // The default target is the drop node's own slot in its parent; the branches below shift
        // it.
        BulletPointNode destTem = destTemLocal.mParent;
        desPosition = destTem.getIndexChild(destTemLocal.mBulletClientId);
        // an expanded target with children receives the item as its first child
        if (destTemLocal.mExpand && destTemLocal.mChildrens.size() > 0
                && (!asChild || toPosition > 0 && desPosition == 0 && destTem.mTemRoot)) {
            // Taken when the drop node is expanded with children and either asChild is false, or
            // it is the first child of the temporary root and toPosition is above 0.
            destTem = destTemLocal;
            desPosition = 0;
        } else if (fromPosition < toPosition && asChild) {
            // Moving down with asChild set takes the slot one before the drop node.
            desPosition--;
        } else if (fromPosition > toPosition && !asChild || (fromPosition < toPosition && !asChild) && sourceNode.mParent != destTem) {
            // One after the drop node when moving up without asChild, or when moving down without
            // asChild into a different parent. For example, moving up onto a sibling at index 1
            // gives index 2.
            desPosition++;
        }

        // Only the decrement can go below zero: moving down onto index 0 with asChild gives -1,
        // which is clamped to 0.
        if (desPosition < 0) {
            desPosition = 0;
        }

        // The tree is changed before the record is sent and before the list refresh.
        sourceNode.moveToNode(destTem, desPosition);

        handleMoveAction(sourceNode.mBulletClientId, destTem.mBulletClientId, desPosition, oldParentId, oldPosition);

        notifyDataSetChanged();
    }

    /**
     * Both arguments are show positions resolved through temRootNode; the drop is refused when the
     * destination node isInChildOf the dragged node.
     */
    public boolean canDropItemInPosition(int fromPosition, int toPosition) {
        final BulletPointNode sourceNode = temRootNode.getChildByShowPosition(fromPosition);
        final BulletPointNode desNode = temRootNode.getChildByShowPosition(toPosition);

        return !desNode.isInChildOf(sourceNode);
    }

    /**
     * isLeftAction false indents and true outdents. The row at show position 0 never moves; it
     * is only rebound.
     */
    public void moveItemLeftOrRight(int position, boolean isLeftAction) {

        // A null node only triggers a rebind of the row.
        BulletPointNode sourceNode = temRootNode.getChildByShowPosition(position);
        if (sourceNode != null) {
            final long oldParentId = sourceNode.mParent.mBulletClientId;
            int oldPosition = sourceNode.mParent.getIndexChild(sourceNode.mBulletClientId);
            // Indent: the node becomes the last child of the node getBrotherNode returns, only if
            // that node is a leaf or already expanded. Expand is set so the moved row stays
            // visible, and the recorded index is the new last slot.
            if (!isLeftAction && position > 0) {
                BulletPointNode preNode = sourceNode.getBrotherNode();
                if (preNode != null && (preNode.mExpand && preNode.mChildrens.size() > 0 || preNode.mChildrens.size() == 0)) {
                    preNode.addChildNodeIn(sourceNode, preNode.mChildrens.size());
                    preNode.mExpand = true;
                    handleMoveAction(sourceNode.mBulletClientId, preNode.mBulletClientId, preNode.mChildrens.size() - 1, oldParentId, oldPosition);
                    notifyDataSetChanged();
                } else {
                    // A collapsed neighbour with children, or no neighbour, leaves the tree as it
                    // is and only refreshes the row.
                    notifyItemChanged(position);
                }
            } else if (position > 0) {

                BulletPointNode oldParent = sourceNode.mParent;
                // Outdent works only below the temporary root. The node moves to its grandparent
                // right after its old parent; for example, a parent at index 2 puts it at index 3.
                // Top-level rows are only rebound.
                if (oldParent != null && oldParent.mParent != null && !oldParent.mTemRoot) {
                    int indexOldRoot = oldParent.mParent.getIndexChild(oldParent.mBulletClientId);
                    sourceNode.moveToNode(oldParent.mParent, indexOldRoot + 1);
                    handleMoveAction(sourceNode.mBulletClientId, oldParent.mParent.mBulletClientId, indexOldRoot + 1, oldParentId, oldPosition);
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(position);
                }
            } else {
                notifyItemChanged(position);
            }
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * Records a move under mode "move" with date 0. The new parent goes out as parent_client_id
     * and as parentId, where ids of 0 or less become the string "null". previousParentId follows
     * the same rule, and both indexes are child slots within their parent.
     */
    void handleMoveAction(final long beMovedItemId, final long desParentId, final int desParentIndex, final long oldParentId, final int oldIndex) {
        JSONObject data = new JSONObject();
        JSONObject previous = new JSONObject();
        try {

            String desParent = String.valueOf(desParentId);
            data.put("bullet_client_id", String.valueOf(beMovedItemId));
            data.put("parent_client_id", desParent);
            data.put("index", desParentIndex);
            data.put("itemId", String.valueOf(beMovedItemId));
            data.put("parentId", desParentId > 0 ? desParent : "null");


            previous.put("previousParentId", oldParentId > 0 ? String.valueOf(oldParentId) : "null");
            previous.put("previousIndex", oldIndex);
            adapterListener.processLocalData(temRootNode.mOutlinerId, "move", data, previous, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only a found leaf and returns true; a node with children or an unknown id returns
     * false and changes nothing. The record is built before removeFrom so parent, index, content
     * and description are still readable; previousDescription is left out when empty.
     */
    public boolean deleteItem(final long id) {
        BulletPointNode sourceNode = temRootNode.findNodeChildBy(id);
        if (sourceNode != null && sourceNode.mChildrens.size() <= 0) {
            int deleteIndex = sourceNode.mParent.getIndexChild(id);
            JSONObject data = new JSONObject();
            JSONObject previous = new JSONObject();
            try {

                data.put("bullet_client_id", String.valueOf(id));
                data.put("itemId", String.valueOf(id));

                previous.put("previousParentId", String.valueOf(sourceNode.mParent.mBulletClientId));
                previous.put("previousContent", sourceNode.mContent);
                if (!TextUtils.isEmpty(sourceNode.mDesc)) {
                    previous.put("previousDescription", sourceNode.mDesc);
                }
                previous.put("previousIndex", deleteIndex);
                adapterListener.processLocalData(temRootNode.mOutlinerId, "delete", data, previous, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sourceNode.removeFrom();
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Inserts node newId relative to node id, with leftCon and rightCon deciding both nodes'
     * texts.
     */
    public void addItemInPosition(long id, long newId, String leftCon, String rightCon) {
        BulletPointNode temTemLocal = temRootNode.findNodeChildBy(id);
        String content ;
        String desc ;
        BulletPointNode temTem = temTemLocal.mParent;
        int index = 0;
        // A node without a parent gets nothing inserted and nothing recorded.
        if (temTem != null) {
            index = temTem.getIndexChild(id);
            // With empty leftCon, node id takes rightCon and the new node starts empty. It goes in
            // as first child of an expanded node with children, else at the next index. For
            // example, a leaf at index 2 with text abc and rightCon abc gets a new empty node at
            // index 3, and no edit is recorded.
            if (TextUtils.isEmpty(leftCon)) {
                if (temTemLocal.mChildrens.size() > 0 && temTemLocal.mExpand) {
                    index = 0;
                    content = rightCon;
                    desc = "";
                    temTem = temTemLocal;
                } else {
                    index++;
                    content = rightCon;
                    desc ="";
                }
            } else {
                // Otherwise node id takes leftCon and the new node takes rightCon at node id's own
                // index.
                content = leftCon;
                desc = rightCon;
            }

            temTem.addChildNodeIn(new BulletPointNode(desc,newId), index);

            JSONObject data = new JSONObject();
            JSONObject previous = new JSONObject();
            JSONObject preExec = new JSONObject();
            try {
                // One UTC time stamps both records, so the edit and the create share a date.
                long date = TimeUtil.getUTCTime();
                String parentClientId = String.valueOf(temTem.mBulletClientId);
                data.put("itemId", String.valueOf(newId));
                data.put("bullet_client_id", String.valueOf(newId));
                data.put("parent_client_id", parentClientId);
                data.put("index", index);
                data.put("content", desc);
                data.put("parentId", temTem.mBulletClientId > 0 ? parentClientId : "null");

                // The edit for node id is sent only if its text changes, and before the create;
                // its previous object holds the old content.
                if (!content.equals(temTemLocal.mContent)) {
                    previous.put("bullet_client_id", String.valueOf(id));
                    previous.put("content", content);
                    preExec.put("previousContent", temTemLocal.mContent);

                    adapterListener.processLocalData(temRootNode.mOutlinerId, "edit", previous, preExec, date);
                }

                adapterListener.processLocalData(temRootNode.mOutlinerId, "create", data, null, date);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The node's text is set only after both records are sent.
            temTemLocal.mContent = content;
            notifyDataSetChanged();
        }
    }


    /**
     * Null content or desc leaves that field unchanged. Expand true records the node's current
     * mExpand, which the caller has already flipped. Nothing is sent unless a value differs or
     * expand is set.
     */
    public void editContentText(long id, String content, String desc, boolean expand) {
        BulletPointNode tempItem = temRootNode.findNodeChildBy(id);
        if (tempItem != null &&((content != null && !content.equals(tempItem.mContent)) || desc != null && !desc.equals(tempItem.mDesc) || expand)) {
            JSONObject data = new JSONObject();
            JSONObject previous = new JSONObject();
            try {
                boolean changed = false;
                data.put("bullet_client_id", String.valueOf(id));
                data.put("itemId", String.valueOf(id));
                if(content != null && !content.equals(tempItem.mContent)) {
                    data.put("content", content);
                    previous.put("previousContent", tempItem.mContent);
                    // Node fields are updated as each change is recorded, so later calls compare
                    // against the new values.
                    tempItem.mContent = content;
                    changed = true;
                }
                if(desc != null && !desc.equals(tempItem.mDesc)) {
                    data.put("description", desc);
                    previous.put("previousDescription", tempItem.mDesc);
                    tempItem.mDesc = desc;
                    changed = true;
                }
                if(expand) {
                    // Expand goes out as 1 or 0, and previousExpand is its negation because the
                    // flag was flipped before this call.
                    data.put("expand", tempItem.mExpand?1:0);
                    previous.put("previousExpand", !tempItem.mExpand);
                    changed = true;
                }

                if(changed){
                    adapterListener.processLocalData(temRootNode.mOutlinerId, "edit", data, previous, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public BaseViewHolder createHolder(View itemView, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(itemView);

        // Only node rows cache their views; no views are looked up for the bottom row.
        if (viewType == ITEM_TYPE_NORMAL) {
            holder.caching(R.id.bullet_content);
            holder.caching(R.id.child_count_tv);
            holder.caching(R.id.point_level);
            holder.caching(R.id.action_type);
            holder.caching(R.id.backgroud);
            holder.caching(R.id.des_note);
        }

        return holder;
    }


    /**
     * Sets where link and message callbacks from rows are sent; null drops them.
     */
    public void setClickUrl(DBulletPointTextView.BulletpointCallback callback) {
        this.clickUrl = callback;
    }

    /**
     * Each callback below forwards to clickUrl when it is set and does nothing otherwise.
     */
    @Override
    public void showMsg(String msg) {
        if(clickUrl != null){
            clickUrl.showMsg(msg);
        }
    }

    @Override
    public void clickItemUrl(String url, String content) {
        if (clickUrl != null) {
            clickUrl.clickItemUrl(url, content);
        }
    }

    @Override
    public void clickExternalUrl(String url) {
        if (clickUrl != null) {
            clickUrl.clickExternalUrl(url);
        }
    }
}
