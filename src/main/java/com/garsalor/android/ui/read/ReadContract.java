/*
 * Declares the two sides of the reading screen: View methods that the presenter calls to change
 * the page and screen controls, and Presenter methods that the screen and its page callbacks call.
 * In PDFActivity, View calls that affect the page become javascript: URL loads run on the UI
 * thread.
 */
package com.garsalor.android.ui.read;

import android.content.Intent;

import com.garsalor.android.event.InlineCommentEvent;
import com.garsalor.android.event.UpdateItemEvent;
import com.garsalor.android.ui.read.model.BookmarkInfo;
import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Annotation;

public interface ReadContract {


    /**
     * Calls the presenter makes on the screen; PDFActivity runs page commands on the UI thread, so
     * callers may invoke them from other threads.
     */
    interface View extends IView {
        void webViewSetUrlId(String urlId);

        void webViewPaintHighLight(String jscontent);

        void webViewSetBookmarkSaved(boolean isModify);

        void updateAnnotationLongId(String annMd5, String annId);

        void updateHighlightColor(String annId, String color);

        void highLightSelect(String color);

        void copySelectAction();

        void writeClipBoard(String text);

        void unselectHighlight(String annId);

        void deleteJsAnnotation(String annid);

        void addJsStickNote(String annid, String color);

        void updateStickNote(String annid, String text);

        void deleteJsStickNote(String annid);

        void showHighlightDialog();

        void dismissHighlightDialog();

        void updateAnnotationCount(int annsize);

        void setBgColor(String color);

        void setContentFont(String family);

        void shouldShowNavigationBar(boolean shown);

        void setFontSize(boolean isBigger);

        void scrollToAnnotation(String annoId);

        /**
         * PDFActivity treats the first argument as a local file path, showing its empty view when
         * it is empty, and ignores the second.
         */
        void updateReadabilityContent(String contentText, String contentHeader);

        void loadUrlResponse(String htmlContent);

        void showShareDialog(String link);

        void showShareProgress(boolean isShow);

        void updatePageSetting();

        void updateStarView(boolean isStar);

    }

    /**
     * Calls made by the screen and by page callbacks; PDFActivity creates one instance per
     * activity and calls unSubscribe in onDestroy.
     */
    interface Presenter extends IPresenter {
        void webClickItemType(String clickType, String originUrl, String itemTitle);

        void processJumpIntent(Intent intent);

        void updateAnnotation(Annotation annotation);

        Annotation getAnnotationByMd5(long idLong);

        String getOffsetAnn(String annoId);

        void addAnnOffset(String offsetAnn, String annoId);

        void deleteAnnotation();

        Annotation getCurrentAnnotation();

        void addAnnotationToServer(BookmarkInfo.AnnotationBean annotation);

        void changeHighlightColor(String color);

        void changeBgColor(String bgcolor);

        void changeFont(String fontfamily);

        void changeFontSize(boolean isbigger);

        void addAnnotation(String shapeinfo);

        void setupStarred();

        void markStared();

        void getShareLink();

        void loadBookmarkInfo(Integer itemId);

        /**
         * PDFActivity passes the presenter's own origin URL here on first load and on retry.
         */
        void dealWithCurrentUrl(String contentUrl);

        String getItemType();

        void updateInlineComment(InlineCommentEvent event);

        void updateStar(UpdateItemEvent event);

    }
}
