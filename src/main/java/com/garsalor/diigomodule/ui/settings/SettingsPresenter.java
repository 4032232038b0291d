/*
 * Presenter for the settings screen, working through the mView and mDataManager inherited from
 * MPresenter. clearData runs the sign-out teardown in a fixed order: service data, the view's
 * shutdown hook, every data source, cached files, global flags and the download-settings store.
 * Only after all of that does it send the view to goLoginActivity, which finishes the activities.
 */
package com.garsalor.diigomodule.ui.settings;

import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigomodule.diigobaseUI.util.GlobalValueUtil;
import com.garsalor.diigomodule.diigobaseUI.util.PreferencesUtil;
import com.garsalor.diigomodule.diigobaseUI.util.UserUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

public class SettingsPresenter extends MPresenter<SettingsContract.View> implements SettingsContract.Presenter {

    public SettingsPresenter(SettingsContract.View view) {
        super(view);
    }


    @Override
    public void clearData() {
        GarsalorServiceimpl.getInstance().clearData();
        mView.postShutdownIntent();
        mDataManager.clearAll();
        FileUtil.deleteCacheFiles();
        GlobalValueUtil.clear();
        // Clears the same store that DownloadSettingFragment reads, so its switches fall back to
        // their defaults.
        PreferencesUtil util = new PreferencesUtil(DownloadSettingFragment.CONFIG_NAME);
        util.clear();
        mView.goLoginActivity();
    }

    @Override
    public boolean isPremium() {
        return UserUtil.isPremium(mDataManager.payPlanDataSource.loadLocalData());
    }

    @Override
    public boolean isHaveUnSyncItem() {
        // Only a positive unsynced count reports true. With a count of zero, sign-out shows the
        // plain offline-files warning instead.
        return mDataManager.itemDataSource.getUnSyncItemCount() >0;
    }


}
