/*
 * Contract for annotation storage. Most methods return RxJava Observables that do their work only
 * when subscribed. deleteAnnotation, loadLocalAnnotation and updateLocalAnnotation run at once on
 * the caller's thread. Writes and recovery also queue server sync jobs.
 */
package com.garsalor.diigomodule.database.Repositorys.annotation;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.android.ui.read.model.BookmarkInfo;

import io.reactivex.Observable;

import java.util.List;

public interface AnnotationDataSource {
    Observable<Annotation> loadAnnotaionBy(String annMd5);


    Observable<List<Annotation>> loadAnnotationByUrl(String url, boolean withoutFile);

    Observable<Boolean> addAnnotation(BookmarkInfo.AnnotationBean ann, String url);

    Observable<String> addAnnotationWith(BookmarkInfo.AnnotationBean ann, String itemTitle, String url);


    Observable<Boolean> updateAnnotation(Annotation annotation, boolean needSync);

    Boolean deleteAnnotation(String annMd5);


    Observable<Boolean> updateStickNote(String annMd5, String plainText);

    Annotation loadLocalAnnotation(String annMd5);

    void updateLocalAnnotation(Annotation localAnnotation, Boolean needSync);

    void setAnnotationCancel(Annotation annotation);

    void recoverAnnotation(Annotation annotation);

    void recoverAllFailedJob();

    void clearData();

}
