package com.garsalor.android.ui.stickynote;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Annotation;

/**
 * Contract for the sticky note screen, where a note is attached to one stored annotation.
 */
public interface StickyNoteContract {
    interface Presenter extends IPresenter {

        /**
         * set sticky note content
         * @param annMd5 get annotation from intent according to annMd5
         */
        void processIntent(@NonNull String annMd5);

        Annotation getAnnotation();

        /**
         * add sticky note
         */
        void addInlineComment(String content);

        /**
         * update sticky note
         *
         */
        void updateInlineComment();

        /**
         * delete sticky note
         *
         */
        void deleteInlineComment();

        /**
         * The note as it was loaded, not the current input. It is null when the annotation had no
         * note.
         */
        String getAnnotationNote();
    }

    interface View extends IView {
        /**
         * set selected annotation text
         */
        void setAnnotationText(String text);

        /**
         * set annotation color according to extra;
         */
        void setAnnotationColor(@ColorRes int colroRes);


        /**
         * set sticky note
         */
        void setAnnotationNote(String note);

        /**
         * if is add sticky note
         */
        void isAddNote(boolean isAdd);

        /**
         * get sticky note from the input
         */
        String getAnnotationNode();

        public void setDeleteMenuShown(boolean isShown);

        void setProgressShown( boolean isShown);
        void setProgressShown( String msg);


        /**
         * Declared so the presenter can close the screen. Activity.finish satisfies it.
         */
        void finish();
    }
}
