/*
 * Stores annotations in the local greenDAO table and mirrors each change to the server by queueing
 * add, update or delete jobs on the service's job manager. Each write takes a fresh actionId from
 * the shared Repository counter and passes the same id to its job. Adds and deletes also recount
 * the owning item's ann_count and post an UpdateListItemEvent with the item URL. Observable
 * methods do nothing until subscribed, then emit one value and complete. Cancelled jobs are marked
 * in the isJobCancel column and requeued by recoverAnnotation.
 */
package com.garsalor.diigomodule.database.Repositorys.annotation;

import static com.garsalor.diigomodule.Constants.PDF;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.greenDao.AnnotationDao;
import com.garsalor.diigomodule.database.greenDao.ItemDao;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.jobs.AddAnnotationJob;
import com.garsalor.diigomodule.diigoservice.jobs.DeleteAnnotationJob;
import com.garsalor.diigomodule.diigoservice.jobs.UpdateAnnotationJob;
import com.garsalor.diigomodule.ui.event.UpdateListItemEvent;
import com.garsalor.android.ui.read.model.BookmarkInfo;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class AnnotationRepository implements AnnotationDataSource {

    private AnnotationDao annotationDao;

    private ItemDao itemDao;

    /**
     * Both DAOs are fetched once from the service's session, so the session must already exist
     * when this repository is built.
     */
    public AnnotationRepository() {
        annotationDao = GarsalorServiceimpl.getInstance().getDaoSession().getAnnotationDao();
        itemDao = GarsalorServiceimpl.getInstance().getDaoSession().getItemDao();
    }

    @Override
    public Observable<Annotation> loadAnnotaionBy(String annMd5) {
        return Observable.create(new ObservableOnSubscribe<Annotation>() {
            @Override
            public void subscribe(ObservableEmitter<Annotation> e) throws Exception {
                // load returns null when no row has this key. RxJava 2 rejects a null onNext, so a
                // missing annotation ends the stream with an error instead of a value.
                e.onNext(annotationDao.load(annMd5));
                e.onComplete();
            }
        });
    }


    @Override
    public Observable<List<Annotation>> loadAnnotationByUrl(String url, boolean withoutFile) {
        return Observable.create(new ObservableOnSubscribe<List<Annotation>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Annotation>> e) throws Exception {
                QueryBuilder<Annotation> qb = annotationDao.queryBuilder();
                qb.where(AnnotationDao.Properties.Url.eq(url));
                // Successive where calls are ANDed. With withoutFile set, the result is the
                // annotations on this URL whose type is not the file type.
                if (withoutFile) {
                    // skip file annotations
                    qb.where(AnnotationDao.Properties.Type.notEq(com.garsalor.diigomodule.diigoservice.diigonetwork.model.Annotation.ANNOTATION_TYPE_FILE));
                }
                // When nothing matches, an empty list is emitted, not null.
                e.onNext(qb.list());
                e.onComplete();
            }
        });
    }

    @Override
    public Observable<Boolean> addAnnotation(BookmarkInfo.AnnotationBean ann, String url) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                Annotation annotation = new Annotation();

                // The client-side id becomes the primary key. insertOrReplace overwrites a row
                // with the same key instead of failing on the duplicate.
                annotation.setAnnMD5(ann.id);
                annotation.setContent(ann.content);
                // An annId of -1 marks an annotation the server has not yet given an id.
                // recoverAnnotation later uses annId < 0 to pick an add job over an update.
                annotation.setAnnId(-1L);
                annotation.setExtra(new Gson().toJson(ann.extra));
                annotation.setType(ann.type);
                annotation.setUrl(url);
                // This is a pre-increment: with the counter at 100, this annotation gets 101 and
                // the counter stays at 101.
                annotation.setActionId(++Injection.provideDataRepository().actionMaxId);

                annotation.setCreatetime(TimeUtil.getUTCTime());
                annotationDao.insertOrReplace(annotation);

                // If getItem returns null, the next call throws. Inside Observable.create that
                // ends the stream with an error.
                Item item = annotation.getItem();
                // Resetting drops the item's cached annotation list, so getAnnotaions reads it
                // again and includes the row just inserted.
                item.resetAnnotaions();
                // A PDF item counts one more than its stored annotations. With 2 rows, a PDF gets
                // ann_count 3 and any other type gets 2.
                if (item.getItemType().equals(PDF)) {
                    item.setAnn_count(item.getAnnotaions().size() + 1);
                } else {
                    item.setAnn_count(item.getAnnotaions().size());
                }

                itemDao.update(item);

                AddAnnotationJob addAnnotationJob = new AddAnnotationJob(annotation.getAnnMD5(), annotation.getActionId());
                GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(addAnnotationJob);
                // Posted after the item row is updated, so listeners that reload the item see the
                // new count.
                EventBus.getDefault().post(new UpdateListItemEvent(item.getUrl()));
                e.onNext(true);
                e.onComplete();
            }
        });
    }


    @Override
    public Observable<String> addAnnotationWith(BookmarkInfo.AnnotationBean ann, String itemTitle, String url) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // itemDao.load takes the URL as the key, so items are keyed by url. If no row
                // exists, addItem is called with the title and two empty strings.
                Item item = itemDao.load(url);
                if (item == null) {
                    Injection.provideDataRepository().itemDataSource.addItem(url, itemTitle, "", "");
                }
                Annotation annotation = new Annotation();

                annotation.setAnnMD5(ann.id);
                annotation.setContent(ann.content);
                annotation.setAnnId(-1L);
                annotation.setExtra(new Gson().toJson(ann.extra));
                annotation.setType(ann.type);
                annotation.setUrl(url);
                annotation.setActionId(++Injection.provideDataRepository().actionMaxId);

                annotation.setCreatetime(TimeUtil.getUTCTime());
                annotationDao.insertOrReplace(annotation);

                // item is read again through the annotation, so the branch where it was null above
                // also ends with the row.
                item = annotation.getItem();
                item.resetAnnotaions();
                if (item.getItemType().equals(PDF)) {
                    item.setAnn_count(item.getAnnotaions().size() + 1);
                } else {
                    item.setAnn_count(item.getAnnotaions().size());
                }

                // Unlike addAnnotation, this also bumps the item's updateTime.
                item.setUpdateTime(TimeUtil.getUTCTime());

                itemDao.update(item);

                AddAnnotationJob addAnnotationJob = new AddAnnotationJob(annotation.getAnnMD5(), annotation.getActionId());
                GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(addAnnotationJob);
                EventBus.getDefault().post(new UpdateListItemEvent(item.getUrl()));
                // Emits the annMD5 key rather than a flag, so the caller can refer to the new
                // annotation.
                e.onNext(annotation.getAnnMD5());
                e.onComplete();
            }
        });
    }

    @Override
    public Observable<Boolean> updateAnnotation(Annotation annotation, boolean needSync) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // update writes every column of the passed object. actionId and updateTime are set
                // first so they are saved with the caller's edits.
                annotation.setActionId(++Injection.provideDataRepository().actionMaxId);
                annotation.setUpdateTime(TimeUtil.getUTCTime());
                annotationDao.update(annotation);

                // When needSync is false, only the local row changes and no job is queued.
                if (needSync) {
                    UpdateAnnotationJob updateAnnotationJob = new UpdateAnnotationJob(annotation.getAnnMD5(), annotation.getActionId());
                    GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(updateAnnotationJob);
                }

                e.onNext(true);
                e.onComplete();
            }
        });
    }

    @Override
    public Boolean deleteAnnotation(String annMd5) {
        // Runs synchronously rather than as an Observable. It returns false when no row has this
        // key.
        Annotation annotation = annotationDao.load(annMd5);
        if (annotation == null) {
            return false;
        }
        Item item = annotation.getItem();

        // The item and annId are read before the delete because the job needs the server id and
        // the item's link id after the row is gone.
        Long annId = annotation.getAnnId();

        annotationDao.delete(annotation);

        item.resetAnnotaions();
        // Same count rule as the add methods, now without the deleted row.
        if (item.getItemType().equals(PDF)) {
            item.setAnn_count(item.getAnnotaions().size() + 1);
        } else {
            item.setAnn_count(item.getAnnotaions().size());
        }

        itemDao.update(item);

        // annId may still be -1 if the add never reached the server. The job gets it as it is.
        DeleteAnnotationJob deleteAnnotationJob = new DeleteAnnotationJob(annId, annMd5, item.getLink_id());
        GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(deleteAnnotationJob);

        EventBus.getDefault().post(new UpdateListItemEvent(item.getUrl()));
        return true;
    }

    @Override
    public Observable<Boolean> updateStickNote(String annMd5, String plainText) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // A missing annotation is not an error: nothing is written, no job is queued, and
                // true is still emitted.
                Annotation annotation = annotationDao.load(annMd5);
                if (annotation != null) {
                    annotation.setActionId(++Injection.provideDataRepository().actionMaxId);
                    // Only inlineContent changes; content keeps its value.
                    annotation.setInlineContent(plainText);
                    annotation.setUpdateTime(TimeUtil.getUTCTime());
                    annotationDao.update(annotation);
                    UpdateAnnotationJob updateAnnotationJob = new UpdateAnnotationJob(annotation.getAnnMD5(), annotation.getActionId());
                    GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(updateAnnotationJob);
                }
                e.onNext(true);
                e.onComplete();
            }
        });
    }

    @Override
    public Annotation loadLocalAnnotation(String annMd5){
        return annotationDao.load(annMd5);
    }

    @Override
    public void updateLocalAnnotation(Annotation annotation, Boolean needSync) {
        // Same steps as updateAnnotation, but run at once on the caller's thread. needSync is a
        // boxed Boolean, so passing null throws when it is unboxed at the if.
        annotation.setActionId(++Injection.provideDataRepository().actionMaxId);
        annotation.setUpdateTime(TimeUtil.getUTCTime());
        annotationDao.update(annotation);
        if (needSync) {
            UpdateAnnotationJob updateAnnotationJob = new UpdateAnnotationJob(annotation.getAnnMD5(), annotation.getActionId());
            GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(updateAnnotationJob);
        }
    }

    @Override
    public void setAnnotationCancel(Annotation annotation) {
        // Only sets the flag and saves the row. This code does not touch any job already queued.
        if (annotation != null) {
            annotation.setIsJobCancel(true);
            annotationDao.update(annotation);
        }
    }

    @Override
    public void recoverAnnotation(Annotation annotation) {
        // Acts only when isJobCancel is true; a null flag counts as false.
        if (annotation != null && annotation.getIsJobCancel() != null
                && annotation.getIsJobCancel()) {
            // An annId below zero, such as the -1 set on add, means the server never got this
            // annotation, so it is added again. Otherwise its current state is sent as an update.
            // Both jobs reuse the stored actionId rather than taking a new one.
            if (annotation.getAnnId() < 0) {
                AddAnnotationJob addAnnotationJob = new AddAnnotationJob(annotation.getAnnMD5(),
                        annotation.getActionId());
                GarsalorServiceimpl.getInstance().getJobManager().
                        addJobInBackground(addAnnotationJob);
            } else {
                UpdateAnnotationJob updateAnnotationJob = new UpdateAnnotationJob(annotation.getAnnMD5(),
                        annotation.getActionId());
                GarsalorServiceimpl.getInstance().getJobManager().addJobInBackground(updateAnnotationJob);
            }
            // The flag is cleared after the job is queued, so a repeat call on the same object
            // queues nothing.
            annotation.setIsJobCancel(false);
            annotationDao.update(annotation);
        }
    }

    @Override
    public void recoverAllFailedJob() {
        QueryBuilder<Annotation> qb = annotationDao.queryBuilder();
        qb.where(AnnotationDao.Properties.IsJobCancel.eq(true));
        qb.and(AnnotationDao.Properties.IsJobCancel.eq(false), AnnotationDao.Properties.AnnId.le(0));
        List<Annotation> list = qb.list();
        for (Annotation annotation : list) {
            // recoverAnnotation checks the flag again itself, so only rows still marked cancelled
            // are requeued.
            recoverAnnotation(annotation);
        }
    }

    @Override
    public void clearData() {
        // Deletes every annotation row without queueing any job. Repository.clearAll calls this
        // when it wipes all local data.
        annotationDao.deleteAll();
    }
}
