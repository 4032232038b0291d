/*
 * Defines the MVP contract for the reading screen. View lists the UI operations the presenter may
 * call, such as running page scripts for highlights and sticky notes, updating counts, progress
 * and the star button, and opening the share dialog. Presenter lists what the view forwards to it:
 * intent handling, content loading, annotation changes, sharing, starring and EventBus updates.
 */
package com.garsalor.diigomodule.ui.read;

import android.content.Intent;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;
import com.garsalor.diigomodule.ui.event.InlineCommentEvent;
import com.garsalor.diigomodule.ui.event.RepaintedAnnsEvent;
import com.garsalor.diigomodule.ui.event.UpdateItemEvent;
import com.garsalor.android.ui.read.model.BookmarkInfo;

public interface ReadContract {
    /**
     * PDFActivity implements several of these as empty methods, so calling them on that screen has
     * no effect.
     */
    interface View extends IView {

        void setProgressShown(boolean showHide);

        void shouldShowNavigationBar(boolean shouldShow);

        void webViewPaintHighLight(String annotationLongId);

        void showShareProgress(boolean isShow);

        void webViewSetUrlId(String id);

        void updateHighlightColor(String anId, String color);

        void updateStickNote(String anId, String noteStr);

        void updateAnnotationLongId(String anId, String newAnnId);

        void highLightSelect(String content);

        void copySelectAction();

        void unselectHighlight(String anId);

        void updatePageSetting();

        void webViewSetBookmarkSaved(boolean isOn);

        void deleteJsAnnotation(String anId);

        void addJsStickNote(String anMd5, String color);

        void deleteJsStickNote(String anId);

        void showHighlightDialog();

        void dismissHighlightDialog();

        void updateAnnotationCount(int count);

        void scrollToAnnotation(String anId);

        /**
         * PDFActivity treats url as a local PDF file path and ignores the second argument.
         */
        void updateReadabilityContent(String url, String googleCacheView);

        void showShareDialog(String content, String title);

        /**
         * PDFActivity turns count divided by total into a whole-number percentage for its progress
         * label.
         */
        void updateDownloadProgress(int count, int total);

        void setDownloadProgressShown(boolean isShown);

        void updateStarView(boolean isStared);
    }

    /**
     * The view forwards page clicks, added annotations and dialog actions here, and expects
     * getCurrentAnnotation to return the annotation the highlight dialog is working on.
     */
    interface Presenter extends IPresenter {

        void processJumpIntent(Intent intent);

        void beginLoadUrl();

        void dealWithCurrentUrl(String urlStr);

        boolean getGarsalorJsInsertStatus();

        void loadBookmarkInfo(Integer buddyIdString);

        /**
         * PDFActivity calls this with the result of getOriginUrl, both when it first loads and
         * when the user retries.
         */
        void loadPdfContent(String urlStr);

        void addAnnotationToServer(BookmarkInfo.AnnotationBean annotationItem);

        Annotation getAnnotationByMd5(long longId);

        void markStared();

        void getShareLink(String title);

        String getItemType();

        void deleteItem();

        void setupStarred();

        void webClickItemType(String item, String itemId, String value);

        void addAnnotation(String annotationJsonStr);

        void deleteAnnotation();

        void changeHighlightColor(String colorStr);

        Annotation getCurrentAnnotation();

        void updateInlineComment(InlineCommentEvent event);

        void updateStar(UpdateItemEvent event);

        void updateAnnotation(Annotation annotation);

        void repaintAllAnnotations(RepaintedAnnsEvent event);
    }
}
