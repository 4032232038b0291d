/*
 * Operations on annotations: local reads and writes, changes that also queue background jobs, and
 * marking cancelled jobs and queuing them again.
 */
package com.garsalor.android.data.annotation;

import com.garsalor.android.ui.read.model.BookmarkInfo;

import dao.Annotation;

public interface AnnotationDataSource {
     void deleteAnnotation(String annMd5);
     void updateRemoteAnnotation(Annotation annotation);
     void updateLocalAnnotation(Annotation annotation);
     void updateStickNote(String annMd5, String content);
     void addAnnotation(BookmarkInfo.AnnotationBean ann, String url);
     Annotation loadLocalAnnotation(String key);
     void setAnnotationCancel(Annotation annotation);
     void recoverAnnotation(Annotation annotation);
     void recoverAllFailedJob();
}
