/*
 * Defines the MVP contract for the bookmark edit screen. View is what the presenter may read and
 * write on screen, such as field values, list refreshes, dialogs and closing, and Presenter is
 * what the screen calls for loading, saving and tag handling.
 */
package com.garsalor.android.ui.share;

import android.content.Intent;

import com.garsalor.diigobase.common.mvp.IPresenter;
import com.garsalor.diigobase.common.mvp.IView;

import java.util.List;

public interface EditInfoContract {

    interface View extends IView {

        void setTitleText(String title);

        void setDescriptionText(String describe);

        void setPrivateMode(boolean privateMode);

        void setStarMode(boolean starMode);

        void setUnreadShown(boolean isShown);

        String getDescription();

        String getTitleText();

        boolean isPrivate();

        boolean isStar();

        void updateOutlinerTextView(String content);

        void updateTeamTextView(String content);

        void setTeamViewShown(boolean shown);

        List<String> getTagResult();

        void notifyOutlinerAdapter();

        void notifyTeamAdapter();

        /**
         * The isSaved value decides whether finish opens the annotation screen in the share flow.
         */
        void finishActivity(boolean isSaved);

        void showRecommendTitleDialog(String title);

        void showDiscardDialog();

        void setupTagView();
    }

    interface Presenter extends IPresenter {

        /**
         * The activity calls this from the save menu item.
         */
        void save();

        void loadOutliners();

        void loadTeams();

        void processIntent(Intent intent);

        List<String> getTagCloud();

        List<String> getRecommendTag();

        String getCurrentTags();

        String getRecommendTitle();

        String itemType();

        /**
         * The activity passes in the tags chosen in the popup.
         */
        void setTagList(List<String> tagList);

        boolean addTag(String tag);

        String getPageUrl();

        List<String> getTagList();

        List<String> loadTagCloud();

        void onCommitOutliner();

        void onCancelOutliner();

        void onCommitTeam();

        void onCancelTeam();

    }
}
