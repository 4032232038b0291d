/*
 * Presenter for the bullet-point outline screen. It loads one outline's bullets from the data
 * manager, groups them by parent id into position-sorted lists, and builds a tree of
 * BulletPointNode under a root node made from the outline id. After each build it posts an
 * UpdateBulletEvent. It also keeps a stack of parent ids for drilling into sub-levels and
 * throttles syncing of recorded actions. Undo and redo apply the inverse of an action to the
 * in-memory tree, record that inverse locally and push it back into the UndoManager. processIntent
 * must run first, because it sets the outline id and creates the UndoManager that later calls use.
 */
package com.garsalor.diigomodule.ui.bulletpoint;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.model.BulletPoint;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointNode;
import com.garsalor.diigomodule.ui.bulletpoint.undoRedo.BulletpointAction;
import com.garsalor.diigomodule.ui.bulletpoint.undoRedo.UndoManager;
import com.garsalor.diigomodule.ui.event.UpdateBulletEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletPointActivityPresenter extends MPresenter<BulletPointActivityContract.View> implements BulletPointActivityContract.Presenter {

    /**
     * Replaced by a fresh node each time initOutlinerTree runs. It stays null until the first load
     * whose result is not empty.
     */
    private BulletPointNode rootBulletPointNode;//记录加载的第一级树结构
    /**
     * Used as a stack by updateTemRoots: going deeper pushes an id, and going back pops one. The
     * bottom entry is never popped.
     */
    private List<String> temParentNodes;//记录进入二级页面时当前的模拟根节点情况
    private UndoManager undoManager;
    /**
     * Set by processIntent and passed as the outline id to every data-source call and to the undo
     * manager.
     */
    private int outlinerId;
    /**
     * Time in milliseconds when the last sync was started. Starting at 0 lets the first
     * sycnActions call through.
     */
    private long sycnTime = 0;
    /**
     * Set when a non-forced refresh is deferred because the view's options menu status is true.
     * checkRefeshSoureStatus later replays the refresh.
     */
    private boolean recordRefreshSoure = false;
    /**
     * Maps a parent id to its children sorted by position. Top-level bullets are stored under key
     * 0L.
     */
    private HashMap<Long, List<BulletPoint>> bulletPointsMap = new HashMap<>();
    private List<BulletPoint> bulletPointWrapperList = new ArrayList<>();

    public BulletPointActivityPresenter(BulletPointActivityContract.View view) {
        super(view);
        temParentNodes = new ArrayList<>();
    }

    @Override
    public void processIntent(int outlineId) {
        this.outlinerId = outlineId;
        undoManager = new UndoManager(outlineId);
    }

    @Override
    public String updateTemRoots(String parentId, long parentPositon, boolean isGoNext) {
        if (temParentNodes == null) {
            return null;
        }
        if (isGoNext) {
            temParentNodes.add(parentId);
        } else {
            if (temParentNodes.size() > 1) {
                temParentNodes.remove(temParentNodes.size() - 1);
            }
        }
        if (temParentNodes.size() > 0) {
            return temParentNodes.get(temParentNodes.size() - 1);
        }

        return null;
    }

    @Override
    public void loadData() {
        mView.showProgressBar(true);
        addSubscription(mDataManager.bulletDataSource
                .getBullets(outlinerId, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<BulletPoint>>() {
                            @Override
                            public void accept(List<BulletPoint> bulletPoints) {

                                if (!ListUtil.isEmpty(bulletPoints)) {
                                    // generateMap builds the map and tree and posts
                                    // UpdateBulletEvent(true) before the top-level bullets are
                                    // shown.
                                    bulletPointWrapperList.addAll(bulletPoints);
                                    generateMap();
                                    mView.showEmptyView(false);
                                    mView.showTopBulletPoints();
                                } else {
                                    mView.showEmptyView(true);
                                    initEmptyOutliner();
                                    loadData();
                                }
                                mView.showProgressBar(false);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // The toast depends on connectivity: a general retry message when
                                // the network is up, the check-network string when it is not.
                                if (NetWorkUtil.isNetWorkAvailable(GarsalorServiceimpl.getInstance().getContext())) {
                                    mView.toast("can't load data, please try again later.");
                                } else {
                                    mView.toast(R.string.check_network);
                                }
                                mView.showProgressBar(false);
                            }
                        }
                ));
    }

    //添加一个空的bulletPoint作为outliner的初始节点
    private void initEmptyOutliner() {
        // The same client id fills both itemId and bullet_client_id. A parent_client_id of "0", a
        // parentId of "null" and index 0 make it a top-level first item. On a JSONException the
        // stack trace is printed and no action is recorded.
        long id = mDataManager.outlinerDataSource.getClientId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemId", String.valueOf(id));
            jsonObject.put("bullet_client_id", String.valueOf(id));
            jsonObject.put("parent_client_id", "0");
            jsonObject.put("index", 0);
            jsonObject.put("content", "");
            jsonObject.put("parentId", "null");

            mDataManager.bulletDataSource.recordLocalAction(outlinerId, "create", jsonObject, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public BulletPointNode getTemRootNode(long nodeClientId) {
        // An id of 0 means the whole outline, so the root itself is returned. Any other id is
        // searched for in the tree through findNodeChildBy.
        if (nodeClientId == 0) {
            return rootBulletPointNode;
        } else {
            return rootBulletPointNode.findNodeChildBy(nodeClientId);
        }
    }

    @Override
    public BulletPointNode getReloadTemNode() {
        return rootBulletPointNode;
    }

    @Override
    public void refreshData(boolean forceUpdate) {
        // A non-forced refresh is skipped while the options menu status is true. The flag is set
        // so checkRefeshSoureStatus can run it later.
        if (!forceUpdate && mView.getOptionMenuSatatus()) {
            recordRefreshSoure = true;
            return;
        }
        LogUtil.d("test","refreshData0");
        addSubscription(mDataManager.bulletDataSource.getBullets(outlinerId, forceUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BulletPoint>>() {
                    @Override
                    public void accept(List<BulletPoint> c) {
                        // Both collections are cleared before rebuilding, because generateMap
                        // appends to whatever lists already sit in the map. An empty result leaves
                        // them empty, but the tree is not rebuilt and no success event is posted.
                        bulletPointWrapperList.clear();
                        bulletPointsMap.clear();
                        LogUtil.d("test","refreshData");
                        if (!ListUtil.isEmpty(c)) {
                            bulletPointWrapperList.addAll(c);
                            generateMap();
                        }

                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // On failure, UpdateBulletEvent(false) is posted instead of the success
                        // event posted by generateMap.
                        EventBus.getDefault().post(new UpdateBulletEvent(false));
                    }
                }));
        // The flag is cleared as soon as the request is subscribed, before any result arrives.
        recordRefreshSoure = false;

    }

    /**
     * 完成了一次编辑操作后与服务器同步操作信息
     */
    @Override
    public void sycnActions() {
        long time = System.currentTimeMillis();
        // A sync runs only when at least 5000 ms have passed since the last start. With a last
        // start at 10000, a call at 14999 gives 4999 and is skipped, while a call at 15000 gives
        // 5000 and runs. The timestamp is taken before the result, so a failed sync also blocks
        // the next 5 seconds.
        if (time - sycnTime > 1000 * 5 - 1) {
            sycnTime = time;
            addSubscription(mDataManager.bulletDataSource
                    .syncActions(outlinerId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean isSuc) {
                                    // Only a true result triggers a non-forced refresh, which can
                                    // itself be deferred while the options menu is open. Errors
                                    // are ignored.
                                    if (isSuc) {
                                        LogUtil.d("test","sycnActions");
                                        refreshData(false);
                                    }
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {

                                }
                            }
                    ));
        }
    }

    //生成父节点子节点分层集合
    private void generateMap() {
        // Each bullet is appended to the list for its parent id, and a list is created the first
        // time an id appears. The list is re-sorted after every append, so each list ends up
        // ordered by position.
        for (BulletPoint bulletPoint : bulletPointWrapperList) {
            if (bulletPointsMap.containsKey(bulletPoint.getParentId())) {
                List<BulletPoint> points = bulletPointsMap.get(bulletPoint.getParentId());
                points.add(bulletPoint);
                sortList(points);
            } else {
                List<BulletPoint> pointList = new ArrayList<>();
                pointList.add(bulletPoint);
                bulletPointsMap.put(bulletPoint.getParentId(), pointList);
                sortList(pointList);
            }
        }
        // The tree is built only after every bullet has been grouped, because initChildNode looks
        // up child lists from the finished map.
        initOutlinerTree();
        EventBus.getDefault().post(new UpdateBulletEvent(true));
    }

    //生成树结构
    private void initOutlinerTree() {
        // Top-level bullets are the ones under parent id 0L. Each is added in position order and
        // its subtree is filled in depth-first before the next sibling.
        rootBulletPointNode = new BulletPointNode(outlinerId);
        List<BulletPoint> bulletPoints = bulletPointsMap.get(0L);
        if (!ListUtil.isEmpty(bulletPoints)) {

            for (int i = 0; i < bulletPoints.size(); i++) {
                BulletPoint bulletPoint = bulletPoints.get(i);
                BulletPointNode tmpNode = new BulletPointNode(bulletPoint);
                rootBulletPointNode.addChildNode(tmpNode);
                initChildNode(tmpNode);
            }
        }
    }

    /**
     * 检索子节点
     *
     * @param parentNode
     */
    private void initChildNode(BulletPointNode parentNode) {
        // Children are found by looking up this node's client id as a parent id in the map.
        // Recursion continues until a node has no list, so parent links are expected to form a
        // tree.
        List<BulletPoint> points = bulletPointsMap.get(parentNode.mBulletClientId);
        if (!ListUtil.isEmpty(points)) {
            for (int i = 0; i < points.size(); i++) {
                BulletPoint tmpPoint = points.get(i);
                BulletPointNode tmpNode = new BulletPointNode(tmpPoint);
                parentNode.addChildNode(tmpNode);
                initChildNode(tmpNode);
            }
        }
    }

    //根据position属性排序
    private void sortList(List<BulletPoint> bulletPointWrapperList) {
        Collections.sort(bulletPointWrapperList, new Comparator<BulletPoint>() {
            @Override
            public int compare(BulletPoint o1, BulletPoint o2) {
                // Sorts in ascending order of position, so positions 3, 1, 2 become 1, 2, 3.
                // Equality is checked with equals on the boxed values.
                if (o1.getPosition() > o2.getPosition()) {
                    return 1;
                } else if (o1.getPosition().equals(o2.getPosition())) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    public BulletPointNode getBulletPointByClientId(Long clientId) {
        return null;
    }

    @Override
    public void recordUndoRedoAction(boolean clearUndo, Integer mItemId, String actionType, JSONObject data, JSONObject prevData, long code) {
        // The code value is kept as the action's extra code; undoAction and redoAction use it to
        // pair actions. data must not be null, since it is logged with toString.
        BulletpointAction action = new BulletpointAction(mItemId, actionType, data, prevData, code);
        // When clearUndo is true the manager is cleared first, and the same flag is passed on to
        // RecordUndoOrRedo.
        if (clearUndo) {
            undoManager.clearAction(true);
        }
        LogUtil.d("test","recordUndoRedoAction "+actionType+" "+data.toString());
        undoManager.RecordUndoOrRedo(action, clearUndo);
        // The options menu is refreshed so the undo/redo entries match the new manager state.
        mView.updateOpntionMenu();
    }

    @Override
    public void undoAction() {
        // After one action is undone, the next undo action is undone too if it carries the same
        // positive extra code, so two actions recorded with one code revert in one step. For
        // example, two actions recorded with code 7 undo together, while code 0 never pairs. At
        // most two actions are undone per call.
        BulletpointAction action = undoManager.undoAction();
        if (action != null) {
            dealUndoRedoAction(action, true);
            BulletpointAction tmp = undoManager.topUndoAction();
            if (tmp != null && tmp.getExtraCode() == action.getExtraCode() && action.getExtraCode() > 0) {
                BulletpointAction temAction = undoManager.undoAction();
                if (temAction != null) {
                    dealUndoRedoAction(temAction, true);
                }
            }
        }
    }

    @Override
    public void redoAction() {
        // Mirrors undoAction: a second redo action with the same positive extra code is replayed
        // in the same call.
        BulletpointAction action = undoManager.redoAction();
        if (action != null) {
            dealUndoRedoAction(action, false);
            BulletpointAction tmp = undoManager.topRedoAction();
            if (tmp != null && tmp.getExtraCode() == action.getExtraCode() && action.getExtraCode() > 0) {
                BulletpointAction temAction = undoManager.redoAction();
                if (temAction != null) {
                    dealUndoRedoAction(temAction, false);
                }
            }
        }

    }

    /**
     * Builds the inverse of the given action and applies it to the in-memory tree. If that works,
     * the inverse is recorded to the local data source and to the undo manager with !isUndo. An
     * unknown action type, a node missing from the tree, or a JSONException before the type is set
     * clears the history instead.
     */
    private void dealUndoRedoAction(BulletpointAction action, boolean isUndo) {
        String oldActionName = action.getActionType();

        boolean isDealError = false;
        JSONObject newActionData = new JSONObject();
        JSONObject newPrevData = new JSONObject();

        String actionName = "";
        try {
            JSONObject actionData = action.getActionData();
            JSONObject prevData = action.getPrevData();

            // Every action type needs bullet_client_id. Without it getString throws, actionName
            // stays empty and the history is cleared.
            String bulletpointId = actionData.getString("bullet_client_id");
            newActionData.put("bullet_client_id", bulletpointId);
            newActionData.put("itemId", bulletpointId);
            // the reverse of a delete is a create built from the previous data
            if ("delete".equals(oldActionName)) {
                actionName = "create";
                // A parent id that is not a number, such as "null", parses to 0. It is then sent
                // as parentId "null", which makes the restored bullet top level.
                String parentId = prevData.getString("previousParentId");
                newActionData.put("parent_client_id", parentId);
                long parentIdNum = 0;
                try {
                    parentIdNum = Long.valueOf(parentId);
                } catch (NumberFormatException e) {
                    parentIdNum = 0;
                }
                newActionData.put("parentId", parentIdNum <= 0 ? "null" : parentId);
                int index = prevData.getInt("previousIndex");
                newActionData.put("index", index);
                newActionData.put("content", prevData.getString("previousContent"));
                if (!prevData.isNull("previousDescription")) {
                    newActionData.put("description", prevData.getString("previousDescription"));

                }
                // A negative parent id skips the tree change, but the create is still recorded.
                if (parentIdNum >= 0) {
                    BulletPointNode parentNode = rootBulletPointNode.findNodeChildBy(parentIdNum);
                    if (parentNode == null) {
                        isDealError = true;
                    } else {
                        // The restored node reuses the deleted bullet's client id, content and
                        // optional description, and is inserted at its previous index.
                        BulletPointNode addNode = new BulletPointNode(prevData.getString("previousContent"), Long.valueOf(bulletpointId));
                        if (!prevData.isNull("previousDescription")) {
                            addNode.mDesc = prevData.getString("previousDescription");
                        }
                        parentNode.addChildNodeIn(addNode, prevData.getInt("previousIndex"));
                    }
                }
            } else if ("create".equals(oldActionName)) {
                // the reverse of a create is a delete
                actionName = "delete";
                // The create data is copied into previous-value fields so a later reversal of this
                // delete can rebuild the bullet.
                newPrevData.put("previousParentId", actionData.getString("parent_client_id"));
                newPrevData.put("previousContent", actionData.getString("content"));
                newPrevData.put("previousIndex", actionData.getInt("index"));
                if (!actionData.isNull("description")) {
                    newPrevData.put("previousDescription", actionData.getString("description"));
                }
                BulletPointNode deleteNode = rootBulletPointNode.findNodeChildBy(Long.valueOf(bulletpointId));
                if (deleteNode == null) {
                    isDealError = true;
                } else {
                    deleteNode.removeFrom();
                }
            } else if ("edit".equals(oldActionName)) {
                actionName = "edit";
                // Only the fields present in prevData are swapped. The current values become the
                // new previous values, so applying the result again swaps them back.
                if (!prevData.isNull("previousContent")) {
                    newActionData.put("content", prevData.getString("previousContent"));
                    newPrevData.put("previousContent", actionData.get("content"));
                }

                if (!prevData.isNull("previousDescription")) {
                    newActionData.put("description", prevData.getString("previousDescription"));
                    newPrevData.put("previousDescription", actionData.get("description"));
                }

                if (!prevData.isNull("previousExpand")) {
                    // Expand is stored as 1 or 0 in action data and as a boolean in previous data.
                    // For example, previousExpand true with expand 0 gives expand 1 and
                    // previousExpand false.
                    newActionData.put("expand", prevData.getBoolean("previousExpand") ? 1 : 0);
                    newPrevData.put("previousExpand", actionData.getInt("expand") > 0);
                }

                BulletPointNode editedNode = rootBulletPointNode.findNodeChildBy(Long.valueOf(bulletpointId));
                if (editedNode == null) {
                    isDealError = true;
                } else {
                    if (!prevData.isNull("previousContent")) {
                        editedNode.mContent = prevData.getString("previousContent");
                    }

                    if (!prevData.isNull("previousDescription")) {
                        editedNode.mDesc = prevData.getString("previousDescription");
                    }

                    if (!prevData.isNull("previousExpand")) {
                        editedNode.mExpand = prevData.getBoolean("previousExpand");
                    }
                }
            } else if ("move".equals(oldActionName)) {
                actionName = "move";

                // Both parent ids are parsed to numbers, and text that fails to parse counts as 0,
                // meaning top level.
                String preParStrID = prevData.getString("previousParentId");
                String newParStrID = actionData.getString("parent_client_id");
                Long preParID = 0L;
                try {
                    preParID = Long.valueOf(preParStrID);
                } catch (NumberFormatException e) {
                    preParID = 0L;
                }

                Long newParID = 0L;
                try {
                    newParID = Long.valueOf(newParStrID);
                } catch (NumberFormatException e) {
                    newParID = 0L;
                }

                // The node goes back to its previous parent and index. Its current parent and
                // index become the previous values, written as "null" when the parent id is not
                // positive.
                newActionData.put("parent_client_id", preParStrID);
                newActionData.put("index", prevData.getInt("previousIndex"));
                newActionData.put("parentId", preParID <= 0 ? "null" : String.valueOf(preParID));

                newPrevData.put("previousParentId", newParID > 0 ? String.valueOf(newParID) : "null");
                newPrevData.put("previousIndex", actionData.getInt("index"));

                BulletPointNode movedNode = rootBulletPointNode.findNodeChildBy(Long.valueOf(bulletpointId));
                BulletPointNode parentNode = rootBulletPointNode.findNodeChildBy(preParID);
                // The moved node and its previous parent must both be in the tree, or the history
                // is cleared.
                if (movedNode == null || parentNode == null) {
                    isDealError = true;
                } else {
                    movedNode.moveToNode(parentNode, prevData.getInt("previousIndex"));
                }
            }
        } catch (JSONException e) {
            // once the action type is known, the data gathered so far is still recorded
        }

        if (actionName.length() > 0 && !isDealError) {
            mDataManager.bulletDataSource.recordLocalAction(outlinerId, actionName, newActionData, newPrevData);
            // The inverse keeps the original extra code, so paired actions still pair after being
            // undone or redone.
            BulletpointAction newAction = new BulletpointAction(outlinerId, actionName, newActionData, newPrevData, action.getExtraCode());
            undoManager.RecordUndoOrRedo(newAction, !isUndo);
        } else {
            undoManager.clearAction(false);
        }
    }


    @Override
    public int getUndoManeagerStatus() {
        // Returns 0 before processIntent has created the manager.
        if (undoManager != null) {
            return undoManager.getUndoRedoStauts();
        }
        return 0;
    }

    @Override
    public void clearUndoManeager() {
        if (undoManager != null) {
            undoManager.clearAction(false);
        }
    }

    @Override
    public void checkRefeshSoureStatus() {
        // The flag is cleared before refreshing. refreshData(false) sets it again if the options
        // menu is still open.
        if (recordRefreshSoure) {
            LogUtil.d("test","checkRefeshSoureStatus");
            recordRefreshSoure = false;
            refreshData(false);
        }
    }

    @Override
    public void loadShareLink() {
        // On success the share dialog is shown with the returned link. On failure the error's
        // message is shown as a toast.
        addSubscription(mDataManager.outlinerDataSource
                .getShareLink(outlinerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String shareLink) {
                        mView.showShareDialog(shareLink);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mView.toast(throwable.getMessage());
                    }
                }));
    }
}
