/*
 * Holds one instance of each data source the app uses, all built when a Repository is created,
 * plus actionMaxId, a counter of action ids seeded from the item source. AnnotationRepository
 * reads and increments actionMaxId through Garsalor's getDataManager() to stamp each change it
 * queues as a job. clearAll broadcasts a logout so subscribed sources wipe their tables, then
 * clears the DAO session.
 */
package com.garsalor.android.data;

import com.garsalor.android.Garsalor;
import com.garsalor.android.data.annotation.AnnotationDataSource;
import com.garsalor.android.data.annotation.AnnotationRepository;
import com.garsalor.android.data.bullet.BulletDataSource;
import com.garsalor.android.data.bullet.BulletsRepository;
import com.garsalor.android.data.item.ItemDataSource;
import com.garsalor.android.data.item.ItemsRepository;
import com.garsalor.android.data.outliner.OutlinerDataSource;
import com.garsalor.android.data.outliner.OutlinersRepository;
import com.garsalor.android.data.payplan.PayPlanDataSource;
import com.garsalor.android.data.payplan.PayPlanRepository;
import com.garsalor.android.data.readcontent.ReadContentRepository;
import com.garsalor.android.data.readcontent.ReadContentSource;
import com.garsalor.android.data.sync.SyncDataSource;
import com.garsalor.android.data.sync.SyncRepository;
import com.garsalor.android.data.tag.TagDataSource;
import com.garsalor.android.data.tag.TagsRepository;
import com.garsalor.android.data.team.TeamDataSource;
import com.garsalor.android.data.team.TeamsRepository;
import com.garsalor.android.event.LogoutEvent;
import com.garsalor.rest.model.Device;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class Repository implements Serializable {
    public ItemDataSource itemDataSource = new ItemsRepository();
    /**
     * Field initialisers run in declaration order, so itemDataSource must stay above this line or
     * prepareActionId would be called on null.
     */
    public int actionMaxId = itemDataSource.prepareActionId();
    public TeamDataSource teamDataSource = new TeamsRepository();
    public TagDataSource tagDataSource = new TagsRepository();
    public PayPlanDataSource payPlanDataSource = new PayPlanRepository();
    public OutlinerDataSource outlinerDataSource = new OutlinersRepository();
    public BulletDataSource bulletDataSource = new BulletsRepository();
    public AnnotationDataSource annotationDataSource = new AnnotationRepository();
    public ReadContentSource readContentSource = new ReadContentRepository();
    public SyncDataSource syncDataSource = new SyncRepository();

    public Repository(Device mDevice) throws Exception {
    }

    public void clearAll() {
        // EventBus delivers this on the posting thread to subscribers with the default thread
        // mode, such as AbsDataSource.clearDevice, so their clearData calls finish before the
        // session cache is cleared below.
        EventBus.getDefault().post(new LogoutEvent());
        Garsalor.getInstance().getDaoSession().clear();
    }

}
