/*
 * Keeps a local database copy of outliner bullets, and a table of outliner actions, in step with
 * the server. Reads go through getBullets, which either serves the stored rows or calls
 * loadRemoteData to replace the outliner's rows with a fresh server copy. Local edits enter
 * through recordLocalAction, which applies the change to the rows via processActionData and then
 * queues a background job carrying the action as JSON. syncActions fetches actions newer than the
 * outliner's stored action id and replays them through the same processActionData path, moving
 * that stored id forward. A per-outliner preference flag, set by loadRemoteData, tells getBullets
 * whether a remote load was started before.
 */
package com.garsalor.diigomodule.database.Repositorys.bullet;

import android.support.annotation.NonNull;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.greenDao.BulletPointDao;
import com.garsalor.diigomodule.database.greenDao.OutlinerActionDao;
import com.garsalor.diigomodule.database.model.BulletPoint;
import com.garsalor.diigomodule.database.model.OutlinerAction;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.PreferencesUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.NetWorkUtil;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Outliner;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerActionList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerList;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.OutlinerService;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.Utils;
import com.garsalor.diigomodule.diigoservice.jobs.SavaOutlinerActionJob;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletsRepository implements BulletDataSource {

    private BulletPointDao bulletPointDao;
    private OutlinerActionDao actionDao;
    /**
     * Shared by every instance because it is static, and not persisted, so numbering starts again
     * at 1 in each new process.
     */
    private static int __actionIndex = 1;

    /**
     * Post-increment: the first call returns 1, the next returns 2, and so on.
     */
    public Integer getActionIndex() {
        return (__actionIndex++);
    }

    /**
     * Both DAOs come from the shared GarsalorServiceimpl session, so that service must be set up
     * before a repository is built.
     */
    public BulletsRepository() {
        bulletPointDao = GarsalorServiceimpl.getInstance().getDaoSession().getBulletPointDao();
        actionDao = GarsalorServiceimpl.getInstance().getDaoSession().getOutlinerActionDao();
    }

    @Override
    public Observable<List<BulletPoint>> getBullets(Integer outlinerId, boolean remote) {
        if (remote) {
            return loadRemoteData(outlinerId);
        } else {
            PreferencesUtil preferencesUtil = new PreferencesUtil();
            // The flag is keyed by the outliner id as text and is written by loadRemoteData.
            boolean isHasSync = preferencesUtil.getBoolean(String.valueOf(outlinerId), false);
            List<BulletPoint> bulletPoints = loadLocalDataList(outlinerId);

            // Stored rows are served only when there is at least one and either a remote load was
            // started before or there is no network; for example, an outliner with rows but no
            // flag is reloaded from the server while online.
            if (!ListUtil.isEmpty(bulletPoints) && (isHasSync || !NetWorkUtil.isNetWorkAvailable(GarsalorServiceimpl.getInstance().getContext()))) {
                return Observable.just(bulletPoints);
            } else {
                return loadRemoteData(outlinerId);
            }
        }
    }

    public Observable<List<BulletPointWrapper>> loadLocalData(final Integer outlinerId) {
        // The query runs when this method is called, not at subscription. Each row's columns are
        // copied back into the network bullet model, the reverse of bulletPointConverter.
        QueryBuilder<BulletPoint> queryBuilder = bulletPointDao.queryBuilder().where(BulletPointDao.Properties.OutlinerId.eq(outlinerId));
        List<BulletPoint> bulletPoints = queryBuilder.list();
        List<BulletPointWrapper> bulletPointWrappers = new ArrayList<>();
        com.garsalor.diigomodule.diigoservice.diigonetwork.model.BulletPoint networkBullet;

        for (BulletPoint point : bulletPoints) {
            networkBullet = new com.garsalor.diigomodule.diigoservice.diigonetwork.model.BulletPoint();
            networkBullet.bullet_client_id = point.getId();
            networkBullet.outliner_id = point.getOutlinerId();
            networkBullet.content = point.getContent();
            networkBullet.parent_client_id = point.getParentId();
            networkBullet.desc = point.getDesc();
            networkBullet.status = point.getStatus();
            networkBullet.extra = point.getExtra();
            networkBullet.expand = point.getExpand();
            networkBullet.position = point.getPosition();
            networkBullet.updated_at_utc = point.getUpdated_at_utc();
            networkBullet.created_at_utc = point.getCreated_at_utc();
            networkBullet.contributor_id = point.getContributor_id();
            bulletPointWrappers.add(new BulletPointWrapper(networkBullet));
        }

        return Observable.just(bulletPointWrappers);
    }

    /**
     * Returns the rows as stored; the query adds no order clause, so they are not guaranteed to be
     * in position order.
     */
    public List<BulletPoint> loadLocalDataList(final Integer outlinerId) {
        QueryBuilder<BulletPoint> queryBuilder = bulletPointDao.queryBuilder().where(BulletPointDao.Properties.OutlinerId.eq(outlinerId));
        List<BulletPoint> bulletPoints = queryBuilder.list();

        return bulletPoints;
    }


    public void updateActionStatus(long actionId) {
        // Ids of zero or below, and ids with no stored row, are ignored.
        if (actionId > 0) {
            OutlinerAction action = actionDao.load(actionId);
            if (action != null) {
                action.setStatus(2);// status 2 actions are removed by removeSaveAction
                actionDao.update(action);
            }
        }
    }

    @Override
    public void recordLocalAction(int outlinerId, String type, JSONObject diff, JSONObject prevData) {
        // Apply to local db
        processActionData(type, diff, outlinerId);

        try {
            // The same timestamp, divided by 1000, is used for the action, for the envelope and as
            // the input to the c_key hash.
            long timeStamp = TimeUtil.getUTCTime() / 1000L;
            JSONObject params = new JSONObject();
            JSONObject action = new JSONObject();
            action.put("type", type);
            action.put("data", diff);
            // prevData is sent only when it has at least one key; null or empty objects are left
            // out.
            if (prevData != null && prevData.names() != null && prevData.names().length() > 0) {
                action.put("prevData", prevData);
            }
            action.put("timeStamp", timeStamp);

            JSONArray data = new JSONArray();
            data.put(action);

            params.put("data", data);
            params.put("timeStamp", timeStamp);
            String md5 = Utils.getMD5(String.valueOf(timeStamp));
            params.put("c_key", md5);

            // Queued with an action id of 0 and the current user id; the job manager runs it in
            // the background.
            SavaOutlinerActionJob job = new SavaOutlinerActionJob(params.toString(), outlinerId, GarsalorServiceimpl.getInstance().getUserId(), 0l);
            GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(job);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every bullet row for all outliners, unlike deleteLocalData, which removes only one
     * outliner's rows.
     */
    public void clearData() {
        bulletPointDao.deleteAll();
    }


    /**
     * Returns the highest Action_id among stored actions whose outliner id is above 0, or 100 when
     * there are none.
     */
    private long getActionId() {
        QueryBuilder<OutlinerAction> qb = actionDao.queryBuilder().where(OutlinerActionDao.Properties.Outliner_id.gt(0));
        qb.orderDesc(OutlinerActionDao.Properties.Action_id);
        List<OutlinerAction> actions = qb.list();
        if (actions.size() > 0) {
            return actions.get(0).getAction_id();
        } else {
            return 100l;
        }
    }

    void processAction(JSONObject action, int outlinerId) {
        try {
            // A missing type or data key makes getString or getJSONObject throw; the exception is
            // printed and the action is skipped.
            String actionTyp = action.getString("type");
            JSONObject actionData = action.getJSONObject("data");
            if (actionTyp == null || actionData == null) {
                return;
            }
            processActionData(actionTyp, actionData, outlinerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a numeric field that may arrive as a JSON number or as a numeric string. Non-integral
     * numbers are truncated by longValue (3.9 gives 3), and a missing key, an unparsable string or
     * any other type gives 0.
     */
    long getLongFieldName(JSONObject jobj, String name) {
        long v = 0;

        try {
            Object data = jobj.get(name);
            if (data instanceof Long) {
                v = ((Long) data).longValue();
            } else if (data instanceof Number) {
                v = ((Number) data).longValue();
            } else if (data instanceof String) {
                try {
                    v = Long.parseLong((String) data);
                } catch (NumberFormatException e) {
                    // not a number, keep 0
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Accepts a JSON boolean, the strings true or false in any case, or an Integer in which any
     * non-zero value is true; a missing key or any other value gives false.
     */
    boolean getBoolFieldName(JSONObject jobj, String name) {
        boolean v = false;

        try {
            Object data = jobj.get(name);
            if (data instanceof Boolean) {
                v = ((Boolean) data).booleanValue();
            } else if (data instanceof String) {
                String s = (String) data;
                if ("true".equalsIgnoreCase(s)) v = true;
                else if ("false".equalsIgnoreCase(s)) v = false;
            } else if (data instanceof Integer) {
                v = (((int) data) == 0 ? false : true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Applies one action to the stored rows, targeting the bullet_client_id field, so a missing or
     * non-positive id makes the action a no-op. A missing index on move or create throws and is
     * caught below, leaving the rows unchanged.
     */
    void processActionData(String actionType, JSONObject actionData, int outlinerId) {
        BulletPoint bp;
        try {
            long id = getLongFieldName(actionData, "bullet_client_id");

            bp = bulletPointDao.load(id);
            if (id <= 0) {
                return;
            }

            if ("delete".equals(actionType)) {
                // Deletes by key whether or not a row exists, and without checking which outliner
                // the row belongs to.
                bulletPointDao.deleteByKey(id);
            } else if ("edit".equals(actionType) && bp != null) {
                String newContent = null;
                String newDesc = null;
                boolean newExpand = false;
                if (actionData.has("content")) {
                    newContent = actionData.getString("content");
                }
                if (actionData.has("description")) {
                    newDesc = actionData.getString("description");
                }
                if (actionData.has("expand")) {
                    newExpand = getBoolFieldName(actionData, "expand");
                    bp.setExpand(newExpand);
                }
                if (newContent != null) {
                    bp.setContent(newContent);
                }
                if (newDesc != null) {
                    bp.setDesc(newDesc);
                }
                bulletPointDao.insertOrReplace(bp);
            } else if ("move".equals(actionType) && bp != null) {
                long parentID = getLongFieldName(actionData, "parent_client_id");
                int index = actionData.getInt("index");
                // negative index: ignore the move
                if (index < 0) {
                    return;
                }
                LogUtil.d("test", "move index " + index + " " + id);
                // The position is worked out among the bullets under the new parent, excluding
                // this one, before the parent id is changed.
                bp.setPosition(getBulletPointLoacalPosition(index, parentID, id, outlinerId));
                bp.setParentId(parentID);
                // The new parent row, if stored, is marked expanded.
                setBulletPointExpend(parentID, true);
                bulletPointDao.insertOrReplace(bp);
            } else if ("create".equals(actionType)) {
                // A new object replaces any stored row with the same id through insertOrReplace,
                // so fields not set here are not kept from the old row.
                bp = new BulletPoint();
                bp.setId(id);
                // The outliner comes from the parameter, not from the action data.
                bp.setOutlinerId(outlinerId);
                String content = (actionData.has("content") ? actionData.getString("content") : "");
                bp.setContent(content);
                long parentID = getLongFieldName(actionData, "parent_client_id");
                int index = actionData.getInt("index");
                // negative index: the bullet is not stored
                if (index < 0) {
                    return;
                }
                LogUtil.d("test", "create index " + index + " " + id);
                bp.setPosition(getBulletPointLoacalPosition(index, parentID, id, outlinerId));
                bp.setParentId(parentID);
                bulletPointDao.insertOrReplace(bp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a sibling index into a position value that sorts between its neighbours. Siblings are
     * the bullets in the same outliner under parentID, minus the bullet itself, sorted ascending
     * by position. With sibling positions 1, 2 and 3, index 1 gives (1+2)/2 = 1.5, index 0 gives
     * (0+1)/2 = 0.5, and index 3 or above gives 3+1 = 4.
     */
    double getBulletPointLoacalPosition(final int inputIndex, long parentID, long id, int outlinerId) {
        int index = inputIndex;
        QueryBuilder<BulletPoint> qb = bulletPointDao.queryBuilder().where(BulletPointDao.Properties.OutlinerId.eq((long) outlinerId),
                BulletPointDao.Properties.ParentId.eq(parentID), BulletPointDao.Properties.Id.notEq(id));
        List<BulletPoint> list = qb.list();
        Collections.sort(list, new Comparator<BulletPoint>() {
            @Override
            public int compare(BulletPoint o1, BulletPoint o2) {
                if (o1.getPosition() > o2.getPosition()) {
                    return 1;
                } else if (o1.getPosition().equals(o2.getPosition())) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        // Clamps the index into 0..size, so out-of-range values place the bullet first or last.
        if (index > list.size()) {
            index = list.size();
        }
        if (index < 0) {
            index = 0;
        }
        if (list.size() > 0) {
            if (index == list.size()) {
                return list.get(index - 1).getPosition() + 1;
            } else {
                double after = list.get(index).getPosition();
                // At index 0 there is no earlier sibling, so 0 is used as the lower bound.
                double before = ((index - 1 >= 0 && index < list.size()) ? list.get(index - 1).getPosition() : 0);
                return (before + after) / 2.0;
            }
        }
        // With no siblings the bullet gets position 1.
        return 1;
    }

    void setBulletPointExpend(long id, boolean expend) {
        // Does nothing when no row with this id is stored.
        BulletPoint bp = bulletPointDao.load(id);
        if (bp != null) {
            bp.setExpand(expend);
            bulletPointDao.insertOrReplace(bp);
        }
    }

    @Override
    public Observable<List<BulletPoint>> loadRemoteData(final Integer outlinerId) {
        PreferencesUtil preferencesUtil = new PreferencesUtil();
        // The sync flag is saved when this method is called, before the request runs or is known
        // to succeed.
        preferencesUtil.saveBoolean(String.valueOf(outlinerId), true);

        // The request runs on whichever thread subscribes, once per subscription.
        return Observable.create(new ObservableOnSubscribe<List<BulletPoint>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BulletPoint>> e) {

                ArrayList<Integer> ids = new ArrayList<>(1);
                ids.add(outlinerId);
                OutlinerList response = OutlinerService.loadOutliners(GarsalorServiceimpl.getInstance().getDevice(), ids);

                if ("CODE_OK".equals(response.code)) {
                    List<BulletPoint> bps = new ArrayList<>();
                    List<BulletPoint> networkBulletPointlist = new ArrayList<>();
                    // Deal Db
                    deleteLocalData(outlinerId);
                    // Only the first outliner in the response is used, matching the single id
                    // requested.
                    Outliner networkModel = response.outliners.get(0);
                    // Deal data
                    Injection.provideDataRepository().outlinerDataSource.updateOutlinerActionId(networkModel.max_saved_action_id, outlinerId);

                    for (com.garsalor.diigomodule.diigoservice.diigonetwork.model.BulletPoint i : networkModel.bulletPoints) {
                        BulletPoint bulletPoint = bulletPointConverter(i);
                        networkBulletPointlist.add(bulletPoint);
                        bps.add(bulletPoint);
                    }
                    // Inserted in one transaction; the emitted list holds the same objects.
                    bulletPointDao.insertOrReplaceInTx(networkBulletPointlist);
                    e.onNext(bps);
                } else {
                    // The error carries the server's message text.
                    e.onError(new Throwable(response.msg));
                }
                e.onComplete();
            }
        });
    }


    @Override
    public Observable<Boolean> syncActions(final int outlinerId) {
        // The starting action id is read when syncActions is called, not when the Observable is
        // subscribed.
        final int actionId = Injection.provideDataRepository().outlinerDataSource.getOutlinerMaxActionId(outlinerId);

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                OutlinerActionList response = OutlinerService.load_new_actions(GarsalorServiceimpl.getInstance().getDevice(), outlinerId, actionId);

                if ("CODE_OK".equals(response.code)) {
                    List<com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerAction> actionList = response.actions;
                    // Emits true only if at least one action belonged to this outliner with status
                    // 1.
                    e.onNext(handleRemoteActions(actionList, outlinerId));
                } else {
                    e.onError(new Throwable(response.msg));
                }
                e.onComplete();
            }
        });
    }

    /**
     * Replays each matching server action. An item's data field is a JSON string whose data array
     * holds the individual actions, which are applied in order through processAction. A parse
     * failure skips the rest of that item but still counts it as handled. An empty list returns
     * false and leaves the stored action id alone.
     */
    boolean handleRemoteActions(List<com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerAction> actionList, int mOutlinerId) {
        boolean handled = false;
        for (int i = 0; i < actionList.size(); i++) {
            com.garsalor.diigomodule.diigoservice.diigonetwork.model.OutlinerAction actionItem = actionList.get(i);
            if (actionItem.status == 1 && mOutlinerId == actionItem.outliner_id) {
                JSONObject jobj;
                try {
                    jobj = new JSONObject(actionItem.data);
                    JSONArray actionsArray = jobj.getJSONArray("data");
                    if (actionsArray != null) {
                        for (int j = 0; j < actionsArray.length(); j++) {
                            JSONObject action = (JSONObject) actionsArray.get(j);
                            processAction(action, mOutlinerId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                handled = true;
            }

            // The stored action id moves forward to the final list entry, whether or not it
            // passes the filter above.
            if (i == actionList.size() - 1) {
                Injection.provideDataRepository().outlinerDataSource.updateOutlinerActionId(actionItem.action_id, mOutlinerId);
            }
        }
        return handled;
    }

    /**
     * Deletes every action with status 2, across all outliners, in one transaction.
     */
    private void removeSaveAction() {
        QueryBuilder<OutlinerAction> qb = actionDao.queryBuilder().where(OutlinerActionDao.Properties.Status.eq(2));
        List<OutlinerAction> actions = qb.list();
        actionDao.deleteInTx(actions);
    }

    @Override
    public synchronized Observable<Boolean> dealLocalActions() {

        LogUtil.d("test", "dealLocalActions begin " + TimeUtil.getUTCTime());
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {

                removeSaveAction();
                e.onNext(true);
                e.onComplete();

            }
        });
    }

    /**
     * Scoped to one outliner, so other outliners' cached rows stay in place.
     */
    private void deleteLocalData(Integer outlinerId) {
        List<BulletPoint> bps = bulletPointDao.queryBuilder().where(BulletPointDao.Properties.OutlinerId.eq(outlinerId)).list();
        bulletPointDao.deleteInTx(bps);
    }

    @NonNull
    private BulletPoint bulletPointConverter(com.garsalor.diigomodule.diigoservice.diigonetwork.model.BulletPoint bulletPointNetworkModel) {
        BulletPoint bulletPoint = new BulletPoint();
        bulletPoint.setId(bulletPointNetworkModel.bullet_client_id);
        bulletPoint.setOutlinerId(bulletPointNetworkModel.outliner_id);
        bulletPoint.setContent(bulletPointNetworkModel.content);
        bulletPoint.setParentId(bulletPointNetworkModel.parent_client_id);
        bulletPoint.setDesc(bulletPointNetworkModel.desc);
        bulletPoint.setStatus(bulletPointNetworkModel.status);
        bulletPoint.setExtra(bulletPointNetworkModel.extra);
        bulletPoint.setExpand(bulletPointNetworkModel.expand);
        bulletPoint.setPosition(bulletPointNetworkModel.position);
        bulletPoint.setUpdated_at_utc(bulletPointNetworkModel.updated_at_utc);
        bulletPoint.setCreated_at_utc(bulletPointNetworkModel.created_at_utc);
        bulletPoint.setContributor_id(bulletPointNetworkModel.contributor_id);
        return bulletPoint;
    }

}
