/*
 * Owns one DAO per entity for a single unit of work, all sharing one database. The constructor
 * copies each entity's config from the map that DaoMaster filled, gives each copy an identity
 * scope of the requested type, builds each DAO on its copy with this session, and registers the
 * DAO under its entity class. Because each session holds its own copies, entity caches are not
 * shared between sessions. clear empties every cache this session holds, and the getters return
 * the same DAO instances on every call.
 */
package dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies of the configs, and each copy carries the identity scope
     * that the matching DAO uses.
     */
    private final DaoConfig itemDaoConfig;
    private final DaoConfig annotationDaoConfig;
    private final DaoConfig readbilityDaoConfig;
    private final DaoConfig outlinerDaoConfig;
    private final DaoConfig bulletPointDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig syncpointDaoConfig;
    private final DaoConfig payPlanDaoConfig;
    private final DaoConfig teamDaoConfig;
    private final DaoConfig deleteItemDaoConfig;

    private final ItemDao itemDao;
    private final AnnotationDao annotationDao;
    private final ReadbilityDao readbilityDao;
    private final OutlinerDao outlinerDao;
    private final BulletPointDao bulletPointDao;
    private final TagDao tagDao;
    private final SyncpointDao syncpointDao;
    private final PayPlanDao payPlanDao;
    private final TeamDao teamDao;
    private final DeleteItemDao deleteItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The lookup needs ItemDao to be registered in the map; if it is missing, get returns null
        // and clone throws. Cloning means that setting up the identity scope on the next line
        // changes only this session's copy, not the master config that later sessions also clone.
        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        // Every config receives the same scope type, so all ten DAOs in one session cache entities
        // in the same way.
        itemDaoConfig.initIdentityScope(type);

        annotationDaoConfig = daoConfigMap.get(AnnotationDao.class).clone();
        annotationDaoConfig.initIdentityScope(type);

        readbilityDaoConfig = daoConfigMap.get(ReadbilityDao.class).clone();
        readbilityDaoConfig.initIdentityScope(type);

        outlinerDaoConfig = daoConfigMap.get(OutlinerDao.class).clone();
        outlinerDaoConfig.initIdentityScope(type);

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

        // The DAOs are built only after every config has its identity scope set, so each one
        // starts with the scope it will keep.
        itemDao = new ItemDao(itemDaoConfig, this);
        annotationDao = new AnnotationDao(annotationDaoConfig, this);
        readbilityDao = new ReadbilityDao(readbilityDaoConfig, this);
        outlinerDao = new OutlinerDao(outlinerDaoConfig, this);
        bulletPointDao = new BulletPointDao(bulletPointDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        syncpointDao = new SyncpointDao(syncpointDaoConfig, this);
        payPlanDao = new PayPlanDao(payPlanDaoConfig, this);
        teamDao = new TeamDao(teamDaoConfig, this);
        deleteItemDao = new DeleteItemDao(deleteItemDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic methods can find the DAO for
        // an entity from the entity's class alone.
        registerDao(Item.class, itemDao);
        registerDao(Annotation.class, annotationDao);
        registerDao(Readbility.class, readbilityDao);
        registerDao(Outliner.class, outlinerDao);
        registerDao(BulletPoint.class, bulletPointDao);
        registerDao(Tag.class, tagDao);
        registerDao(Syncpoint.class, syncpointDao);
        registerDao(PayPlan.class, payPlanDao);
        registerDao(Team.class, teamDao);
        registerDao(DeleteItem.class, deleteItemDao);
    }
    
    /**
     * Empties each cached identity map but leaves the database untouched. Entities loaded after
     * this call come back as new objects and are no longer the instances returned earlier.
     */
    public void clear() {
        itemDaoConfig.getIdentityScope().clear();
        annotationDaoConfig.getIdentityScope().clear();
        readbilityDaoConfig.getIdentityScope().clear();
        outlinerDaoConfig.getIdentityScope().clear();
        bulletPointDaoConfig.getIdentityScope().clear();
        tagDaoConfig.getIdentityScope().clear();
        syncpointDaoConfig.getIdentityScope().clear();
        payPlanDaoConfig.getIdentityScope().clear();
        teamDaoConfig.getIdentityScope().clear();
        deleteItemDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO made in the constructor, so repeated calls share one DAO
     * and its cache.
     */
    public ItemDao getItemDao() {
        return itemDao;
    }

    public AnnotationDao getAnnotationDao() {
        return annotationDao;
    }

    public ReadbilityDao getReadbilityDao() {
        return readbilityDao;
    }

    public OutlinerDao getOutlinerDao() {
        return outlinerDao;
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
