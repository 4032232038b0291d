/*
 * Backs the settings screen: clearData wipes application, stored and cached data in a fixed order
 * and then tells the view to navigate, and isPremium judges the locally stored pay plan.
 */
package com.garsalor.android.ui.settings;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.util.GlobalValueUtil;
import com.garsalor.android.base.util.PageSettingUtil;
import com.garsalor.android.base.util.UserUtil;

import dao.PayPlan;

public class SettingsPresenter extends MPresenter<SettingsContract.View, Garsalor> implements SettingsContract.Presenter {


    public SettingsPresenter(SettingsContract.View view, Garsalor application) {
        super(view, application);
    }

    @Override
    public void clearData() {
        Garsalor.getInstance().clearData();
        // The view stops the content service before the data manager, cache files, page settings
        // and global values are cleared; navigation to the launch screen comes last.
        mView.postShutdownIntent();
        mDataManager.clearAll();
        FileUtil.deleteCacheFiles();
        PageSettingUtil.clear();
        GlobalValueUtil.clear();
        mView.goLaunchActivity();
    }

    @Override
    public boolean isPremium() {
        // Uses the pay plan held locally and leaves the premium rule itself to UserUtil.isPremium.
        PayPlan payPlan = mDataManager.payPlanDataSource.loadLocalData();


        return UserUtil.isPremium(payPlan);
    }
}
