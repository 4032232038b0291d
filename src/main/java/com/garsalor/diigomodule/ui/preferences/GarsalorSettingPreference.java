/*
 * Settings screen inflated from a preference XML resource. onCreate seeds the two checkboxes from
 * GlobalValueUtil and registers this fragment as the change listener for the checkboxes and as the
 * click listener for the other entries. Checkbox changes are written straight back to
 * GlobalValueUtil. Clicks are dispatched by key to the system default-apps screen, a help
 * activity, a store page, an email composer, or a sign-out confirmation dialog. Confirming that
 * dialog clears stored data and finishes the host activity, and the browser entry's summary is
 * recomputed on every resume.
 */
package com.garsalor.diigomodule.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigomodule.diigobaseUI.util.GlobalValueUtil;
import com.garsalor.android.base.util.IntentUtil;
import com.garsalor.diigomodule.diigobaseUI.util.PackageUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.common.GarsalorAlertDialog;
import com.garsalor.diigomodule.ui.settings.HelpActivity;

public class GarsalorSettingPreference extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * These keys must match the keys in R.xml.garsalor_setting_prences. If one is missing,
     * findPreference returns null and onCreate throws.
     */
    private static final String PRE_SAVE_MODE = "private_default";
    private static final String PRE_UNREAD_MODE = "unread_default";
    private static final String PRE_DEFAULT_BROWSER = "default_browser";
    private static final String PRE_HELP = "garsalor_help";
    private static final String PRE_RATE = "rate";
    private static final String PRE_FEAD_BACK = "feedback";
    private static final String PRE_LOGOUT = "logout";

    /**
     * Built once in onCreate and reused for every logout click; its message is set just before
     * each show.
     */
    private GarsalorAlertDialog logoutDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Garsalor Setting");
        addPreferencesFromResource(R.xml.garsalor_setting_prences);
        //init perferences
        //1. private default
        CheckBoxPreference saveModeCheckBoxPreference = (CheckBoxPreference) findPreference(PRE_SAVE_MODE);
        saveModeCheckBoxPreference.setOnPreferenceChangeListener(this);
        // setChecked does not invoke the change listener, so seeding the checkbox here does not
        // write the value back to GlobalValueUtil.
        saveModeCheckBoxPreference.setChecked(GlobalValueUtil.getSaveMode());

        //2. unread default
        CheckBoxPreference unreadModeCheckBoxPreference = (CheckBoxPreference) findPreference(PRE_UNREAD_MODE);
        unreadModeCheckBoxPreference.setOnPreferenceChangeListener(this);
        unreadModeCheckBoxPreference.setChecked(GlobalValueUtil.getReadlaterMode());

        //3.default browser
        findPreference(PRE_DEFAULT_BROWSER).setOnPreferenceClickListener(this);
        //4. help
        findPreference(PRE_HELP).setOnPreferenceClickListener(this);
        //5.rate us
        findPreference(PRE_RATE).setOnPreferenceClickListener(this);
        //6.feedback
        findPreference(PRE_FEAD_BACK).setOnPreferenceClickListener(this);
        //7.logout
        findPreference(PRE_LOGOUT).setOnPreferenceClickListener(this);
        logoutDialog = new GarsalorAlertDialog(getActivity());
        logoutDialog.setTitleText("Are you sure?");
        logoutDialog.setCommitButtonText("SIGN OUT");
        logoutDialog.setAlertCommitCallBack(new GarsalorAlertDialog.AlertDialogCommitCallBack() {
            @Override
            public void onCommit() {
                // Within this fragment, stored data is cleared only from this commit callback,
                // after the user confirms the dialog.
                logout();
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        String key = preference.getKey();
        if (PRE_SAVE_MODE.equals(key)) {
            //save mode
            GlobalValueUtil.setSaveMode((Boolean) o);
        } else if (PRE_UNREAD_MODE.equals(key)) {
            GlobalValueUtil.setReadlaterMode((Boolean) o);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The summary is refreshed on every resume, not only at creation, because the user can
        // change the default browser in the system screen opened from that entry and then come
        // back here.
        updateDefaultBrowser();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Asks the package manager which activity would open a plain web link without prompting, using
     * MATCH_DEFAULT_ONLY. If nothing resolves, or only the system chooser does, the summary reads
     * "none". Otherwise it shows that app's label.
     */
    private void updateDefaultBrowser() {
        PackageManager packageManager = getActivity().getPackageManager();
        // The URI only serves as a probe for resolution; this intent is never started.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
        ResolveInfo resolveInfo = packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // the "android" package is the chooser, meaning no default browser is set
        if (resolveInfo != null && !"android".equals(resolveInfo.activityInfo.packageName)) {
            findPreference(PRE_DEFAULT_BROWSER).setSummary(packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString());
        } else {
            findPreference(PRE_DEFAULT_BROWSER).setSummary("none");
        }

    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (PRE_DEFAULT_BROWSER.equals(key)) {
            // The action is given as a literal string. Returning from that screen triggers
            // onResume, which updates this entry's summary.
            Intent intent = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
            startActivity(intent);
        } else if (PRE_HELP.equals(key)) {
            help();
        } else if (PRE_RATE.equals(key)) {
            rateUs();
        } else if (PRE_FEAD_BACK.equals(key)) {
            feedback();
        } else if (PRE_LOGOUT.equals(key)) {
            logoutDialog.setAlertMsg("Any files that you have been saved on this device for offline viewing will be deleted");
            logoutDialog.show();
        }
        return true;
    }


    private void rateUs() {
        // Tries the market: scheme for this app's package first. If no activity can handle it, the
        // method falls back to the web store URL for the same package, which a browser can open.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (IntentUtil.isHaveTarget(intent,getActivity())) {
            startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
            startActivity(intent);
        }
    }

    private void feedback() {
        Uri uri = Uri.parse("mailto:support@feedback.example");
        // ACTION_SENDTO with a mailto: URI restricts targets to email apps. The subject carries
        // the app's version name and the body carries PackageUtil's generated feedback text. If no
        // handler exists, the click does nothing.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback]Garsalor Android " + PackageUtil.getAppVersionName(getActivity()));
        intent.putExtra(Intent.EXTRA_TEXT, PackageUtil.generateFeedbackInfo(getActivity()));
        if (IntentUtil.isHaveTarget(intent,getActivity())) {
            startActivity(intent);
        }
    }

    private void help() {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        getActivity().startActivity(intent);
    }

    private void logout() {
        // Clears the service data, the data repository, cached files and, last, GlobalValueUtil,
        // which also holds the values the two checkboxes read in onCreate.
        GarsalorServiceimpl.getInstance().clearData();
        Injection.provideDataRepository().clearAll();
        FileUtil.deleteCacheFiles();
        GlobalValueUtil.clear();
    }

}
