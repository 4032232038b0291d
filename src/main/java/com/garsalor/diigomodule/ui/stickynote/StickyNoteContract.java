/*
 * Pairs the sticky-note screen with its presenter. The View side receives the annotation text,
 * colour resource, note, menu mode and progress state, and gives back the typed note. The
 * Presenter side loads an annotation by its md5 and saves, replaces or clears its inline note.
 */
package com.garsalor.diigomodule.ui.stickynote;

import android.support.annotation.NonNull;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

public interface StickyNoteContract {

    interface View extends IView {

        void setAnnotationText(String content);

        /**
         * Takes a colour resource id, not a resolved colour value.
         */
        void setAnnotationColor(int color);

        void setAnnotationNote(String note);

        void isAddNote(boolean flag);

        String getAnnotationNode();

        void setDeleteMenuShown(boolean isNeedShow);

        void setProgressShown(boolean b);

        void finish();

        void setProgressShown(String message);
    }


    interface Presenter extends IPresenter {


        void addInlineComment(String content);

        void deleteInlineComment();

        Annotation getAnnotation();

        String getAnnotationNote();

        void processIntent(@NonNull String annmd5);

        void updateInlineComment();
    }
}
