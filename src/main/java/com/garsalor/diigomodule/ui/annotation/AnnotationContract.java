/*
 * Defines the MVP pair for the annotation list screen. The presenter loads an item and its
 * annotations from an intent, produces share links and deletes annotations. It calls back into the
 * view to build the list, show the share dialog or close selection mode.
 */
package com.garsalor.diigomodule.ui.annotation;

import android.content.Intent;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.util.List;

public interface AnnotationContract {

    interface View extends IView {
        void setupRecyclerView();
        void showShareDialog(String text, String link);
        void controlActionMode(boolean isOpen);
    }

    interface Presenter extends IPresenter {
        List<Annotation> getAnnotation();
        Item getItem();

        void getShareLink(String showTitle);

        void processIntent(Intent intent);

        int type();

        /**
         * Annotations are identified for deletion by their md5 strings, not by their list
         * positions.
         */
        void deleteAnnotation(List<String> md5list);
    }
}
