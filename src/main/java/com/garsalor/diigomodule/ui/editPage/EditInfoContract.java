/*
 * Defines the MVP contract for the bookmark edit page. View lets the presenter fill and read the
 * form fields, update outliner and team labels, switch between add and edit mode, and close the
 * page. Presenter reads the launching intent, loads outliners and teams, supplies tags and tag
 * suggestions, and saves.
 */
package com.garsalor.diigomodule.ui.editPage;

import android.content.Intent;

import com.garsalor.diigomodule.diigobaseUI.common.mvp.IPresenter;
import com.garsalor.diigomodule.diigobaseUI.common.mvp.IView;

import java.util.List;

public interface EditInfoContract
{
    interface View extends IView{
        List<String> getTagResult();

        void setupTagView();

        void setTitleText(String str);

        void setDescriptionText(String str);

        void setPrivateMode(boolean isPrivate);

        void setStarMode(boolean isStar);

        void setUnreadShown(boolean shown);

        String getDescription();

        String getTitleText();

        String getTagsText();

        boolean isPrivate();

        boolean isStar();

        void updateOutlinerTextView(String text);

        void updateTeamTextView(String teamText);

        void setTeamViewShown(boolean shown);

        /**
         * True means adding a new bookmark and sets the "Save to Garsalor" title; false means
         * editing.
         */
        void updateShareStatus(Boolean status);

        void notifyOutlinerAdapter();

        void notifyTeamAdapter();

        /**
         * When isSuccess is true and the item came from a share, the activity's finish opens the
         * annotation screen.
         */
        void finishActivity(boolean isSuccess);

        void showRecommendTitleDialog(String title);

        void showDiscardDialog();
    }
    interface Presenter extends IPresenter{
        void  save();
        void  processIntent(Intent intent);
        String getPageUrl();
        String  getRecommendTitle();
        void loadOutliners();
        void loadTeams();
        void onCommitOutliner();
        void onCancelOutliner();
        void onCommitTeam();
        void onCancelTeam();
        String getCurrentTags();
        List<String> getTagCloud();
        List<String> loadTagCloud();
        /**
         * The activity passes the word under the cursor, which may be empty, and reads the
         * result's size without a null check.
         */
        List<String> getSuggestedTags(String key);
        List<String> getRecommendTag();
        List<String> getTagList();
        void setTagList(List<String> list);
        boolean addTag(String tag);
        boolean isFromShare();
        String itemType();


    }
}
