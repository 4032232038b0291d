package com.garsalor.diigomodule.ui.home;

import android.widget.TextView;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.io.File;

/**
 * Pairs a View and a Presenter interface for the main screen. The View sets and checks navigation
 * text views and shows the read-later count. The Presenter checks local tags, counts read-later
 * items, loads the pay plan, provides a temp photo file, uploads an image, adds a bookmark and
 * undoes mark-as-read.
 */
public interface MainContract {
    interface View extends IView{

        void setNavStatus(TextView view,boolean status);

        void checkedNav(TextView view);

        void updateReadLaterCount(int count);
    }

    interface Presenter extends IPresenter {
        void checkLocalTagData();

        void updateReadLaterCount();

        void loadUserPayPlanInfo();

        File getTempFile();

        void uploadImage(File imagePath);

        void addBookmark(String url);

        void undoMarkAsRead(Item item);
    }
}
