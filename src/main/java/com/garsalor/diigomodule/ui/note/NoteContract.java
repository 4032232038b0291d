/*
 * Defines the two sides of the note screen: the view the activity implements to show and report
 * title, content, tags and share state, and the presenter that owns the note's data, saving,
 * sharing, tag handling and image storage.
 */
package com.garsalor.diigomodule.ui.note;

import android.content.Intent;

import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface NoteContract {
    public interface View extends IView {

        void setTitleText(String titleText);

        void updateNoteContent(String content);

        String getTitleText();

        String getNoteContent();

        void showShareProgress(boolean isShow);

        void showShareDialog(String shareLink);

        void finishActivity(boolean isUpdate);

        void setupTagView();

        void setupEditor();

        void insertImage(String url, String extra);
    }
    public interface Presenter extends IPresenter {

        boolean addTag(String currentTag);

        void getShareLink();

        void processIntent(Intent intent);

        String itemType();

        void updateNoteContent();

        void save();

        void deleteNote();

        List<String> getTagCloud();

        List<String> getTagList();

        void setTagList(List<String> list);

        String getSourceLink(String currentWebTitle);

        String getCurrentTags();

        boolean isFromCreate();

        int getLinkId();

        void recordInsertImage(String imageUrl);

        List<String> loadTagCloud();

        /**
         * The editor's web client calls this for matching network URLs; returning null lets the
         * WebView load the URL normally.
         */
        InputStream getGarsalorImageStream(String garsalorUrl);

        /**
         * The activity uses this file both as the camera's output and as the image read after
         * capture, so both calls must return the same file.
         */
        File getTempFile();

        void uploadImage(File file);

        void saveGarsalorImage(String garsalorUrl);
    }
}
