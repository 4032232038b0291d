/*
 * Shows the settings screen: toggles for private and read mode stored through GlobalValueUtil,
 * plus rows for sign-out, feedback email, help and rating the app. The read-mode row is offered
 * only when the presenter reports a premium pay plan. Sign-out goes through a confirmation dialog.
 * Its commit stops the content service and hands off to SettingsPresenter.clearData. That method
 * calls back into this activity to shut the service down, then opens the sign-in screen with the
 * activity stack cleared.
 */
package com.garsalor.android.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.util.GlobalValueUtil;
import com.garsalor.android.base.util.IntentUtil;
import com.garsalor.diigomodule.diigobaseUI.util.PackageUtil;
import com.garsalor.android.service.LoadContentService;
import com.garsalor.android.ui.DBaseActivity;
import com.garsalor.android.ui.extra.BaseAlertDialog;
import com.garsalor.android.ui.login.SignInOrUpActivity;
import com.garsalor.diigobase.common.ActivityStackManager;
import com.garsalor.diigobase.common.IOC;

public class SettingsActivity extends DBaseActivity implements SettingsContract.View, BaseAlertDialog.AlertDialogCommitCallBack, CompoundButton.OnCheckedChangeListener {

    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;
    @IOC(click = true, id = R.id.private_mode_view)
    private View privateModeView;
    @IOC(click = true, id = R.id.read_mode_view)
    private View readModeView;
    @IOC(click = true, id = R.id.logout_view)
    private LinearLayout logoutView;
    @IOC(click = true, id = R.id.feedback_view)
    private LinearLayout feedbackView;
    @IOC(click = true, id = R.id.help_view)
    private LinearLayout helpView;
    @IOC(click = true, id = R.id.rate_us_view)
    private LinearLayout rateUsView;

    @IOC(id = R.id.private_mode_cb)
    private AppCompatCheckBox privateModeCB;
    @IOC(id = R.id.read_mode_cb)
    private AppCompatCheckBox readModeCB;
    @IOC(id = R.id.read_mode_line)
    private View readModeLine;
    /**
     * Confirmation shown by the sign-out row; its commit button calls onCommit on this activity.
     */
    private BaseAlertDialog logoutDialog;

    private SettingsContract.Presenter mPresenter;

    @Override
    protected int layoutResource() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Created before setupOther, which calls mPresenter.isPremium(); reversing the order would
        // dereference a null presenter.
        mPresenter = new SettingsPresenter(this, (Garsalor) getApplication());
        setupToolbar();
        setupOther();
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");
    }

    private void setupOther() {
        // The checked state is loaded before the listener is attached, so showing the saved value
        // does not write it back.
        privateModeCB.setChecked(GlobalValueUtil.getSaveMode());
        privateModeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalValueUtil.setSaveMode(isChecked);
            }
        });

        // Non-premium users get neither the read-mode row nor its divider line, and no listener is
        // attached to readModeCB.
        boolean isPremium = mPresenter.isPremium();
        if (isPremium) {
            readModeCB.setChecked(GlobalValueUtil.getReadMode());
            readModeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GlobalValueUtil.setReadMode(isChecked);
                }
            });
        } else {
            readModeView.setVisibility(View.GONE);
            readModeLine.setVisibility(View.GONE);
        }

        logoutDialog = new BaseAlertDialog(this);
        logoutDialog.setTitleText("Are you sure?");
        logoutDialog.setAlertMsg("Any files that you have been saved on this device for offline viewing will be deleted");
        logoutDialog.setCommitButtonText("SIGN OUT");
        logoutDialog.setAlertCommitCallBack(this);
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The superclass sees the click first; the switch then handles the ids of the views marked
        // click = true.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.private_mode_view:
                // performClick toggles the checkbox and fires its listener, which saves the new
                // value, so tapping the whole row acts like tapping the box.
                privateModeCB.performClick();
                break;

            case R.id.read_mode_view:
                readModeCB.performClick();
                break;

            case R.id.logout_view:
                logoutDialog.show();
                break;

            case R.id.feedback_view:
                feedback();
                break;

            case R.id.help_view:
                help();
                break;

            case R.id.rate_us_view:
                rateUs();
                break;

            default:
                break;
        }
    }

    private void rateUs() {
        // Tries the store app URI first; if no activity can handle it, the same listing is opened
        // through the web URL instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (IntentUtil.isHaveTarget(intent, this)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void feedback() {
        Uri uri = Uri.parse("mailto:support@company.example");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The subject carries the app version name, and the body carries the text built by
        // PackageUtil.generateFeedbackInfo.
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback]Garsalor Android " + PackageUtil.getAppVersionName(getApplicationContext()));
        intent.putExtra(Intent.EXTRA_TEXT, PackageUtil.generateFeedbackInfo(getApplicationContext()));

        // If no app can handle the mailto intent, nothing is started and the tap has no effect.
        if (IntentUtil.isHaveTarget(intent, this)) {
            startActivity(intent);
        }
    }

    private void help() {
        startActivity(HelpActivity.class, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void goLaunchActivity() {
        Intent intent = new Intent();
        // Starts the sign-in screen with isNeedRefresh set, then finishes all activities tracked
        // by ActivityStackManager, so back cannot return to the signed-out settings.
        intent.putExtra("isNeedRefresh", true);
        startActivity(intent, SignInOrUpActivity.class, false);
        ActivityStackManager.getInstance().finishAll();
    }

    @Override
    public void postShutdownIntent() {
        // Stops LoadContentService with its shutdown intent; SettingsPresenter.clearData calls
        // this before it clears the stored data.
        stopService(LoadContentService.newShutdownIntent(this));
    }

    @Override
    public void onCommit() {
        // The service is stopped with its standard intent before the presenter clears data;
        // clearData then stops it again through postShutdownIntent.
        stopService(LoadContentService.newIntent(getApplicationContext(), true));
        mPresenter.clearData();
    }

}
