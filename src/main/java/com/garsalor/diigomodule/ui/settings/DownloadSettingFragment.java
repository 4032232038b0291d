/*
 * Settings screen for offline downloads that mirrors its switches into a preference store named by
 * CONFIG_NAME. onCreateViewBase opens the store, binds the views through stepViews, seeds each
 * switch from its stored value, and only then attaches listeners, so seeding does not trigger a
 * save. The two offline switches write their key back on each toggle. Tapping the limit text is
 * routed through onClick. SettingsPresenter.clearData wipes the same store on sign-out, so every
 * switch shows its default the next time the screen opens.
 */
package com.garsalor.diigomodule.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseFragment;
import com.garsalor.diigomodule.diigobaseUI.util.PreferencesUtil;

public class DownloadSettingFragment extends BaseFragment<SettingsActivity> implements
    CompoundButton.OnCheckedChangeListener {



    private int currentLimit;
    private SwitchCompat onlyWifiSwitch;
    private TextView limitCountTv;
    private SwitchCompat latestOfflineSwitch;
    private SwitchCompat unreadOfflineSwitch;



    public static Fragment newInstance() {
        return new DownloadSettingFragment();
    }

    @Override
    protected int layoutResource() {
        return R.layout.fragment_download_setting;
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    /**
     * Keys inside the CONFIG_NAME store; KEY_LIMIT is stored under the literal "LIMIT" rather than
     * its constant's name.
     */
    public static final String KEY_WIFI_ONLY = "KEY_WIFI_ONLY";
    public static final String KEY_LIMIT = "LIMIT";
    public static final String KEY_OFFLINE_LATEST = "KEY_OFFLINE_LATEST";
    public static final String KEY_OFFLINE_UNREAD = "KEY_OFFLINE_UNREAD";

    private PreferencesUtil preferencesUtil;
    @Override
    protected void onCreateViewBase(Bundle savedInstanceState) {
        preferencesUtil = new PreferencesUtil(CONFIG_NAME);
        stepViews();
        // Defaults when nothing is stored yet: Wi-Fi-only is off and both offline switches are on.
        onlyWifiSwitch.setChecked(preferencesUtil.getBoolean(KEY_WIFI_ONLY, false));
        latestOfflineSwitch.setChecked(preferencesUtil.getBoolean(KEY_OFFLINE_LATEST, true));
        unreadOfflineSwitch.setChecked(preferencesUtil.getBoolean(KEY_OFFLINE_UNREAD, true));
        onlyWifiSwitch.setOnCheckedChangeListener(this);
        latestOfflineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved before the service hook runs, so the hook can read the new
                // state from the store.
                preferencesUtil.saveBoolean(KEY_OFFLINE_LATEST, isChecked);
                notifyDownloadService(isChecked);
            }
        });
        unreadOfflineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtil.saveBoolean(KEY_OFFLINE_UNREAD, isChecked);
                notifyDownloadService(isChecked);
            }
        });
    }

    private void notifyDownloadService(boolean isChecked){

    }

    private void stepViews() {



        // Looks up views in rootView, so BaseFragment must have set rootView before
        // onCreateViewBase calls this. The limit text sends its clicks to this fragment's onClick.
        limitCountTv = rootView.findViewById(R.id.tv_limit_count);
        limitCountTv.setOnClickListener(this);
        onlyWifiSwitch = rootView.findViewById(R.id.switch_wifi);
        latestOfflineSwitch = rootView.findViewById(R.id.switch_offline_latest);
        unreadOfflineSwitch = rootView.findViewById(R.id.switch_offline_unread);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_limit_count) {
            showSettingDialog();
        }
    }

    /**
     * Name of the preference store that this fragment reads and that SettingsPresenter clears on
     * sign-out.
     */
    public static final String CONFIG_NAME = "download_setting";

    private void showSettingDialog() {


    }






    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
