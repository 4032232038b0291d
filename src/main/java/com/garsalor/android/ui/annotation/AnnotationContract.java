/*
 * MVP contract for the highlights screen: the presenter reads the launch intent and holds the
 * item, its annotations and type, and tells the view when its list can be built.
 */
package com.garsalor.android.ui.annotation;

import android.content.Intent;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import dao.Annotation;
import dao.Item;

import java.util.List;

public interface AnnotationContract {

    interface Presenter extends IPresenter {

        void processIntent(Intent intent);

        List<Annotation> getAnnotation();

        Item getItem();

        int type();
    }

    interface View extends IView {
        void setupRecyclerView();
    }
}
