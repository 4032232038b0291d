/*
 * One process-wide object builds a data source for each entity type and exposes them as public
 * fields. It also holds the actionMaxId counter, which AnnotationRepository pre-increments to
 * stamp each annotation write. The holder class creates the instance on the first getInstance
 * call, and Injection reaches it through that call. clearAll empties every data source and then
 * clears the DAO session's in-memory cache.
 */
package com.garsalor.diigomodule.database;

import com.garsalor.diigomodule.database.Repositorys.annotation.AnnotationDataSource;
import com.garsalor.diigomodule.database.Repositorys.annotation.AnnotationRepository;
import com.garsalor.diigomodule.database.Repositorys.bullet.BulletDataSource;
import com.garsalor.diigomodule.database.Repositorys.bullet.BulletsRepository;
import com.garsalor.diigomodule.database.Repositorys.item.ItemDataSource;
import com.garsalor.diigomodule.database.Repositorys.item.ItemRepository;
import com.garsalor.diigomodule.database.Repositorys.outliner.OutlinerDataSource;
import com.garsalor.diigomodule.database.Repositorys.outliner.OutlinersRepository;
import com.garsalor.diigomodule.database.Repositorys.payplan.PayPlanDataSource;
import com.garsalor.diigomodule.database.Repositorys.payplan.PayPlanRepository;
import com.garsalor.diigomodule.database.Repositorys.sync.SyncDataSource;
import com.garsalor.diigomodule.database.Repositorys.sync.SyncRepository;
import com.garsalor.diigomodule.database.Repositorys.tag.TagDataSource;
import com.garsalor.diigomodule.database.Repositorys.tag.TagsRepository;
import com.garsalor.diigomodule.database.Repositorys.team.TeamDataSource;
import com.garsalor.diigomodule.database.Repositorys.team.TeamsRepository;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

import java.io.Serializable;

public class Repository implements Serializable {

    /**
     * Starts at 100, so the first ++actionMaxId hands out 101. The value is a plain field
     * initializer, so each new process starts again from 100.
     */
    public int actionMaxId = 100;

    public ItemDataSource itemDataSource;
    public TeamDataSource teamDataSource;
    public TagDataSource tagDataSource;
    public PayPlanDataSource payPlanDataSource;
    public OutlinerDataSource outlinerDataSource;
    public BulletDataSource bulletDataSource;
    public AnnotationDataSource annotationDataSource;
    public SyncDataSource syncDataSource;

    /**
     * The DAOs are taken from the session when the instance is built, so the GarsalorServiceimpl
     * session must exist before the first getInstance call.
     */
    public Repository() {
        itemDataSource = new ItemRepository();
        teamDataSource = new TeamsRepository();
        tagDataSource = new TagsRepository();
        payPlanDataSource = new PayPlanRepository();
        outlinerDataSource = new OutlinersRepository();
        bulletDataSource = new BulletsRepository();
        annotationDataSource = new AnnotationRepository();
        syncDataSource = new SyncRepository();
    }

    /**
     * The JVM runs InstanceHolder's static initializer once, on first access, so the instance is
     * built lazily and only once.
     */
    public static Repository getInstance() {
        return Repository.InstanceHolder.INSTANCE;
    }

    /**
     * Private, so callers go through clearAll, which also clears the session cache.
     */
    private void clearData() {
        itemDataSource.clearData();
        annotationDataSource.clearData();
        teamDataSource.clearData();
        tagDataSource.clearData();
        outlinerDataSource.clearData();
        bulletDataSource.clearData();
        syncDataSource.clearData();
        payPlanDataSource.clearData();
    }

    public void clearAll() {
        clearData();

        // Clearing the session after the tables are emptied drops any entities it still holds in
        // memory.
        GarsalorServiceimpl.getInstance().getDaoSession().clear();
    }

    private static class InstanceHolder {
        public static Repository INSTANCE = new Repository();
    }
}
