/*
 * Declares the contract between the note screen and its presenter: the View exposes the title,
 * body, tag, share and image-insertion hooks, and the Presenter loads the note from an intent,
 * manages tags and images, and performs save, delete and share.
 */
package com.garsalor.android.ui.note;

import android.content.Intent;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface NoteContract {
    interface Presenter extends IPresenter {
        ///Initial///
        void processIntent(Intent intent);
        String itemType();
        boolean isFromCreate();
        int getLinkId();

        ///Tags///
        List<String> getTagCloud();
        List<String> getTagList();
        void setTagList(List<String> tagList);
        List<String> loadTagCloud();
        /**
         * NoteActivity passes this string to SelectTagActivity.newIntent.
         */
        String getCurrentTags();
        boolean addTag(String tag);

        ///Note///
        void updateNoteContent();

        String getSourceLink(String url);

        /**
         * NoteActivity serves a non-null stream as image/png and treats null as "load normally".
         */
        InputStream getGarsalorImageStream(String url);

        void saveGarsalorImage(String url);

        void recordInsertImage(String url);

        ///Upload image///
        File getTempFile();
        void uploadImage(File file);

        ///Action///
        void save();
        void deleteNote();
        void getShareLink();
    }


    interface View extends IView {
        void setupTagView();
        void setupEditor();

        void setTitleText(String title);

        void updateNoteContent(String noteContent);

        void showShareDialog(String garsalorLink);
        void showShareProgress(boolean showProgress);
        void insertImage(String externalImagePath, String description);

        String getTitleText();
        String getNoteContent();

        void finishActivity(boolean isSaved);
    }
}
