/*
 * Stores annotations in the local greenDAO tables and queues an add, update or delete job for each
 * change. Each add, remote update or sticky-note edit takes the next value of the shared
 * actionMaxId counter and hands it to its job; adds and deletes also recount the owning item's
 * annotations and post an UpdateListItemEvent with its URL. Locally created annotations get
 * negative ids, which recoverAnnotation uses to choose between re-adding and updating.
 */
package com.garsalor.android.data.annotation;

import com.garsalor.android.Garsalor;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.android.event.UpdateListItemEvent;
import com.garsalor.android.jobs.AddAnnotationJob;
import com.garsalor.android.jobs.DeleteAnnotationJob;
import com.garsalor.android.jobs.UpdateAnnotationJob;
import com.garsalor.android.ui.read.model.BookmarkInfo;
import com.google.gson.Gson;

import dao.Annotation;
import dao.AnnotationDao;
import dao.Item;
import dao.ItemDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AnnotationRepository extends AbsDataSource implements AnnotationDataSource{

    private AnnotationDao annotationDao = Garsalor.getInstance().getDaoSession().getAnnotationDao();
    private ItemDao itemDao = Garsalor.getInstance().getDaoSession().getItemDao();


    @Override
    public void clearData() {
        annotationDao.deleteAll();
    }

    public long prepareLocalAnnId() {
        // Returns the smallest annotation id if it is negative, else 0, since ascending order with
        // limit 1 yields the minimum. With ids -3 and 12 it returns -3, so addAnnotation assigns
        // -4; an empty table or only positive ids give 0, and the new annotation gets -1.
        long localAnnId = 0;
        QueryBuilder<Annotation> queryBuilder = annotationDao.queryBuilder();
        queryBuilder.orderAsc(AnnotationDao.Properties.AnnId);
        queryBuilder.limit(1);
        List<Annotation> annBeanList = queryBuilder.list();
        if (annBeanList.size()>0) {
            Annotation annotation = annBeanList.get(0);
            if (annotation.getAnnId() < 0) {
                localAnnId = annotation.getAnnId();
            }
        }
        return localAnnId;
    }

    @Override
    public void addAnnotation(BookmarkInfo.AnnotationBean ann, String url) {
        long localAnnotationId = prepareLocalAnnId();
        // The key comes from ann.id and is the key loadLocalAnnotation looks up; insertOrReplace
        // below overwrites any row with that key.
        Annotation annotation = new Annotation(ann.id);
        annotation.setContent(ann.content);
        annotation.setAnnId(localAnnotationId - 1);
        annotation.setExtra(new Gson().toJson(ann.extra));
        annotation.setType(ann.type);
        annotation.setUrl(url);
        // Pre-increment writes the new value back to the shared field, so each change gets a
        // larger action id than the previous one.
        annotation.setActionId(++Garsalor.getInstance().getDataManager().actionMaxId);

        long time = TimeUtil.getUTCTime();
        annotation.setCreatetime(time);

        annotationDao.insertOrReplace(annotation);


        // resetAnnotaions drops the item's cached list so getAnnotaions sees the row just
        // inserted; a pdf item stores one more than its row count, so 2 rows give 3.
        Item item = annotation.getItem();
        item.resetAnnotaions();
        if (item.getItemType().equals("pdf")){
            item.setAnn_count(item.getAnnotaions().size()+1);
        }else {
            item.setAnn_count(item.getAnnotaions().size());
        }
        itemDao.update(item);

        AddAnnotationJob addAnnotationJob = new AddAnnotationJob(annotation.getAnnMD5(), annotation.getActionId().intValue());
        Garsalor.getInstance().getJobManager().addJobInBackground(addAnnotationJob);

        //update main list
        UpdateListItemEvent updateListItemEvent = new UpdateListItemEvent(item.getUrl());
        EventBus.getDefault().post(updateListItemEvent);
    }

    @Override
    public void deleteAnnotation(String annMd5) {

        // An unknown key does nothing; otherwise the item and id are captured before the row is
        // deleted, because the delete job needs the id and the item's link id.
        Annotation annotation = loadLocalAnnotation(annMd5);
        if (annotation != null){
            Item item = annotation.getItem();
            Long annId = annotation.getAnnId();
            annotationDao.delete(annotation);

            item.resetAnnotaions();
            if (item.getItemType().equals("pdf")){
                item.setAnn_count(item.getAnnotaions().size()+1);
            }else {
                item.setAnn_count(item.getAnnotaions().size());
            }
            itemDao.update(item);

            DeleteAnnotationJob deleteItemJob = new DeleteAnnotationJob(annId, annMd5,item.getLink_id());
            Garsalor.getInstance().getJobManager().addJobInBackground(deleteItemJob);

            UpdateListItemEvent updateListItemEvent = new UpdateListItemEvent(item.getUrl());
            EventBus.getDefault().post(updateListItemEvent);
        }
    }

    @Override
    public void updateRemoteAnnotation(Annotation annotation) {
        // Gives the change a fresh action id and update time, saves it and queues an
        // UpdateAnnotationJob; updateLocalAnnotation below only saves.
        annotation.setActionId(++Garsalor.getInstance().getDataManager().actionMaxId);
        annotation.setUpdateTime(TimeUtil.getUTCTime());
        annotationDao.update(annotation);
        UpdateAnnotationJob updateItemJob = new UpdateAnnotationJob(annotation.getAnnMD5(), annotation.getActionId().intValue());
        Garsalor.getInstance().getJobManager().addJobInBackground(updateItemJob);
    }

    @Override
    public void updateLocalAnnotation(Annotation annotation) {
        if (annotation != null){
            annotationDao.update(annotation);
        }
    }

    @Override
    public void updateStickNote(String annMd5, String content) {

        Annotation annotation = loadLocalAnnotation(annMd5);
        if (annotation != null){
            // Same flow as updateRemoteAnnotation, but the row is loaded by key first and unknown
            // keys are ignored.
            annotation.setActionId(++Garsalor.getInstance().getDataManager().actionMaxId);
            annotation.setInlineContent(content);
            annotation.setUpdateTime(TimeUtil.getUTCTime());
            annotationDao.update(annotation);
            UpdateAnnotationJob updateItemJob = new UpdateAnnotationJob(annotation.getAnnMD5(), annotation.getActionId().intValue());
            Garsalor.getInstance().getJobManager().addJobInBackground(updateItemJob);
        }
    }

    @Override
    public Annotation loadLocalAnnotation(String key) {
        return annotationDao.load(key);
    }

    @Override
    public void setAnnotationCancel(Annotation annotation) {
        // Flags the annotation's job as cancelled; recoverAnnotation re-queues only rows carrying
        // this flag.
        if (annotation != null){
            annotation.setIsJobCancel(true);
            annotationDao.update(annotation);
        }
    }

    @Override
    public void recoverAnnotation(Annotation annotation) {
        if (annotation != null){
            // A negative id marks an annotation that still has the local id from addAnnotation, so
            // an add job is queued; otherwise an update job. The stored action id is reused, not
            // incremented, and the flag is cleared after queuing.
            if (annotation.getIsJobCancel()){
                if (annotation.getAnnId()<0){
                    AddAnnotationJob addAnnotationJob = new AddAnnotationJob(annotation.getAnnMD5(), annotation.getActionId().intValue());
                    Garsalor.getInstance().getJobManager().addJobInBackground(addAnnotationJob);
                }else {
                    UpdateAnnotationJob updateAnnotationJob = new UpdateAnnotationJob(annotation.getAnnMD5(), annotation.getActionId().intValue());
                    Garsalor.getInstance().getJobManager().addJobInBackground(updateAnnotationJob);
                }
                annotation.setIsJobCancel(false);
                annotationDao.update(annotation);
            }
        }
    }

    @Override
    public void recoverAllFailedJob() {
        QueryBuilder<Annotation> queryBuilder = annotationDao.queryBuilder();
        queryBuilder.where(AnnotationDao.Properties.IsJobCancel.eq(true));
        queryBuilder.and(AnnotationDao.Properties.IsJobCancel.eq(false), AnnotationDao.Properties.AnnId.le(0));
        List<Annotation> recoverAnnotations = queryBuilder.list();
        // Each returned row goes through recoverAnnotation, which skips any whose cancel flag is
        // not set.
        for (Annotation annotation:recoverAnnotations){
            recoverAnnotation(annotation);
        }
    }
}
