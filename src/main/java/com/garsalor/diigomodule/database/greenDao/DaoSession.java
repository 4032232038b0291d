/*
 * Builds one DAO per entity type for a single session and gives access to them. The constructor
 * takes the shared config map from DaoMaster and clones each config, so every session has its own
 * identity scope of the requested type. It then builds each DAO on its cloned config and registers
 * each DAO under its entity class. clear() empties those scopes. The ten configs and ten DAOs are
 * fixed at construction and never replaced.
 */
package com.garsalor.diigomodule.database.greenDao;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.database.model.BulletPoint;
import com.garsalor.diigomodule.database.model.DeleteItem;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.database.model.Outliner;
import com.garsalor.diigomodule.database.model.OutlinerAction;
import com.garsalor.diigomodule.database.model.PayPlan;
import com.garsalor.diigomodule.database.model.Syncpoint;
import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigomodule.database.model.Team;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity type, each built on its own copy of the config registered in DaoMaster.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned copies of the master configs; each holds this session's identity scope, which
     * clear() empties.
     */
    private final DaoConfig itemDaoConfig;
    private final DaoConfig annotationDaoConfig;
    private final DaoConfig outlinerDaoConfig;
    private final DaoConfig outlinerActionDaoConfig;
    private final DaoConfig bulletPointDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig syncpointDaoConfig;
    private final DaoConfig payPlanDaoConfig;
    private final DaoConfig teamDaoConfig;
    private final DaoConfig deleteItemDaoConfig;

    /**
     * Each DAO shares its config, and so its identity scope, with the matching field above.
     */
    private final ItemDao itemDao;
    private final AnnotationDao annotationDao;
    private final OutlinerDao outlinerDao;
    private final OutlinerActionDao outlinerActionDao;
    private final BulletPointDao bulletPointDao;
    private final TagDao tagDao;
    private final SyncpointDao syncpointDao;
    private final PayPlanDao payPlanDao;
    private final TeamDao teamDao;
    private final DeleteItemDao deleteItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The database handle passed here is the one every DAO in this session uses.
        super(db);

        // Each config is cloned so the identity scope belongs to this session only.
        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        // The type decides caching. With IdentityScopeType.Session, loading the same key twice
        // returns the same object until clear(). Every config gets the same type.
        itemDaoConfig.initIdentityScope(type);

        annotationDaoConfig = daoConfigMap.get(AnnotationDao.class).clone();
        annotationDaoConfig.initIdentityScope(type);

        outlinerDaoConfig = daoConfigMap.get(OutlinerDao.class).clone();
        outlinerDaoConfig.initIdentityScope(type);

        outlinerActionDaoConfig = daoConfigMap.get(OutlinerActionDao.class).clone();
        outlinerActionDaoConfig.initIdentityScope(type);

        bulletPointDaoConfig = daoConfigMap.get(BulletPointDao.class).clone();
        bulletPointDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        syncpointDaoConfig = daoConfigMap.get(SyncpointDao.class).clone();
        syncpointDaoConfig.initIdentityScope(type);

        payPlanDaoConfig = daoConfigMap.get(PayPlanDao.class).clone();
        payPlanDaoConfig.initIdentityScope(type);

        teamDaoConfig = daoConfigMap.get(TeamDao.class).clone();
        teamDaoConfig.initIdentityScope(type);

        deleteItemDaoConfig = daoConfigMap.get(DeleteItemDao.class).clone();
        deleteItemDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, since each DAO reads the
        // scope from the config it is given.
        itemDao = new ItemDao(itemDaoConfig, this);
        annotationDao = new AnnotationDao(annotationDaoConfig, this);
        outlinerDao = new OutlinerDao(outlinerDaoConfig, this);
        outlinerActionDao = new OutlinerActionDao(outlinerActionDaoConfig, this);
        bulletPointDao = new BulletPointDao(bulletPointDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        syncpointDao = new SyncpointDao(syncpointDaoConfig, this);
        payPlanDao = new PayPlanDao(payPlanDaoConfig, this);
        teamDao = new TeamDao(teamDaoConfig, this);
        deleteItemDao = new DeleteItemDao(deleteItemDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic entity methods can find the
        // right DAO from an object's class.
        registerDao(Item.class, itemDao);
        registerDao(Annotation.class, annotationDao);
        registerDao(Outliner.class, outlinerDao);
        registerDao(OutlinerAction.class, outlinerActionDao);
        registerDao(BulletPoint.class, bulletPointDao);
        registerDao(Tag.class, tagDao);
        registerDao(Syncpoint.class, syncpointDao);
        registerDao(PayPlan.class, payPlanDao);
        registerDao(Team.class, teamDao);
        registerDao(DeleteItem.class, deleteItemDao);
    }

    /**
     * Empties the cached entities of every DAO in this session, without touching the database.
     */
    public void clear() {
        // Only cached objects are dropped; rows in the database are unchanged, and later loads
        // read fresh objects from the database.
        itemDaoConfig.clearIdentityScope();
        annotationDaoConfig.clearIdentityScope();
        outlinerDaoConfig.clearIdentityScope();
        outlinerActionDaoConfig.clearIdentityScope();
        bulletPointDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
        syncpointDaoConfig.clearIdentityScope();
        payPlanDaoConfig.clearIdentityScope();
        teamDaoConfig.clearIdentityScope();
        deleteItemDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance on every call for the life of this session.
     */
    public ItemDao getItemDao() {
        return itemDao;
    }

    public AnnotationDao getAnnotationDao() {
        return annotationDao;
    }

    public OutlinerDao getOutlinerDao() {
        return outlinerDao;
    }

    public OutlinerActionDao getOutlinerActionDao() {
        return outlinerActionDao;
    }

    public BulletPointDao getBulletPointDao() {
        return bulletPointDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public SyncpointDao getSyncpointDao() {
        return syncpointDao;
    }

    public PayPlanDao getPayPlanDao() {
        return payPlanDao;
    }

    public TeamDao getTeamDao() {
        return teamDao;
    }

    public DeleteItemDao getDeleteItemDao() {
        return deleteItemDao;
    }

}
