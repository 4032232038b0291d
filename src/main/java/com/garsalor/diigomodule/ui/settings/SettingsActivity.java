/*
 * Main settings screen that binds rows and check boxes, mirrors the toggles into GlobalValueUtil
 * and routes row taps through onClick. onCreateBase creates the SettingsPresenter first because
 * setupOther asks it for premium status. It then binds views before the toolbar, listener and
 * WebView setup use them. Each onResume refreshes the default-browser label from the package
 * manager. Sign-out goes through a confirmation dialog whose commit calls onCommit; the presenter
 * then clears local data and calls goLoginActivity, which finishes every activity on the stack.
 */
package com.garsalor.diigomodule.ui.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigomodule.diigobaseUI.common.ActivityStackManager;
import com.garsalor.diigomodule.diigobaseUI.util.GlobalValueUtil;
import com.garsalor.android.base.util.IntentUtil;
import com.garsalor.diigomodule.diigobaseUI.util.PackageUtil;
import com.garsalor.diigomodule.ui.common.GarsalorAlertDialog;

public class SettingsActivity extends BaseActivity implements SettingsContract.View, GarsalorAlertDialog.AlertDialogCommitCallBack {

    private Toolbar mToolbar;
    private View rateUsView;
    private View helpView;
    private View feedbackView;
    private View logoutView;
    private GarsalorAlertDialog logoutDialog;
    private View privateModeView;
    private AppCompatCheckBox privateModeCB;
    private TextView appVersionTv;
    private SettingsContract.Presenter mPresenter;
    private View readlaterView;
    private AppCompatCheckBox readlaterCB;
    private View readModeView;
    private AppCompatCheckBox readModeCB;
    private AppCompatCheckBox orientationModeCB;
    private AppCompatCheckBox scrollModeCB;
    private View offlineSetting;
    private View orientationView;
    private View scrollModeView;
    private WebView mEditor;

    private String pkgName;
    private String componentName;
    TextView currentBrowser;
    View defaultBrowserAction;

    @Override
    protected int layoutResource() {
        return R.layout.activity_settings;
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }


    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // The presenter must exist before setupOther, which calls isPremium on it.
        mPresenter = new SettingsPresenter(this);
        // stepViews must run before the three setup calls, because each of them dereferences views
        // that stepViews looks up.
        stepViews();
        setupToolbar();
        setupOther();
        setupEditor();
    }

    FrameLayout webContent;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the label follows a default browser that was changed in system
        // settings (for example after the default_action row opened them).
        updateDefaultBrowser();
    }

    /**
     * Loads the bundled help page into the layout's WebView. It then posts destroyWeb on the
     * toolbar's message queue 100 ms later, which detaches and destroys that WebView.
     */
    public void setupEditor() {
        mEditor.setWebViewClient(new WebViewClient());

        String url = "file:///android_asset/html/garsalor_android_help.html";
        mEditor.loadUrl(url);
        mToolbar.postDelayed(new Runnable() {
            public void run() {
                destroyWeb();
            }
        }, 100);
    }


    /**
     * Asks which activity would open a plain https link under MATCH_DEFAULT_ONLY. When a browser
     * app is the default, that app's activity comes back and its application label is shown. When
     * no default is set, the system chooser (package "android") is returned instead, or nothing at
     * all, and the label reads "none".
     */
    private void updateDefaultBrowser() {
        PackageManager pm = getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://www.google.com"));
        ResolveInfo resolveInfo = pm.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // findViewById returns null if the layout has no default_browser view; in that case the
        // whole update is skipped.
        if(currentBrowser!= null){
            if( resolveInfo!=null){
                // pkgName and componentName keep whatever activity was resolved, including the
                // system chooser's own package when no default is set.
                pkgName = resolveInfo.activityInfo.packageName;
                componentName = resolveInfo.activityInfo.name;
            }
            // no resolver or only the system chooser means no default browser is set
            if( resolveInfo == null || "android".equals(resolveInfo.activityInfo.packageName)){
                currentBrowser.setText("none");
            }else{
                currentBrowser.setText(pm.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString());
            }
        }
    }


    private void setupToolbar() {
        // getSupportActionBar is non-null only after setSupportActionBar, so mToolbar must already
        // be bound here.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Garsalor Settings");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
    }

    private void stepViews() {


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        rateUsView = findViewById(R.id.view_rate_us);
        rateUsView.setOnClickListener(this);
        helpView = findViewById(R.id.view_help);
        helpView.setOnClickListener(this);
        feedbackView = findViewById(R.id.view_feedback);
        feedbackView.setOnClickListener(this);
        logoutView = findViewById(R.id.view_logout);
        logoutView.setOnClickListener(this);
        // Each tappable row forwards its taps to onClick, which clicks the matching check box with
        // performClick. The box's own listener then saves the value.
        privateModeView = findViewById(R.id.view_private_mode);
        privateModeView.setOnClickListener(this);
        privateModeCB = (AppCompatCheckBox) findViewById(R.id.cb_private_mode);
        readlaterView = findViewById(R.id.view_readlater_mode);
        readlaterView.setOnClickListener(this);
        readlaterCB = (AppCompatCheckBox) findViewById(R.id.cb_readlater_mode);
        readModeView = findViewById(R.id.view_read_mode);
        readModeView.setOnClickListener(this);
        readModeCB = (AppCompatCheckBox) findViewById(R.id.cb_read_mode);
        mEditor = (WebView) findViewById(R.id.content_textView);
        webContent = (FrameLayout) findViewById(R.id.parent_frame);
        defaultBrowserAction = findViewById(R.id.default_action);
        defaultBrowserAction.setOnClickListener(this);
        currentBrowser = (TextView) findViewById(R.id.default_browser);
    }

    private void setupOther() {
        // Each box is seeded from GlobalValueUtil before its listener is attached, so seeding does
        // not write the value back.
        privateModeCB.setChecked(GlobalValueUtil.getSaveMode());
        privateModeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                GlobalValueUtil.setSaveMode(b);
            }
        });
        readlaterCB.setChecked(GlobalValueUtil.getReadlaterMode());
        readlaterCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                GlobalValueUtil.setReadlaterMode(b);
            }
        });
        // Read mode is offered only to premium users. For everyone else the row is hidden and its
        // check box gets no listener.
        if (mPresenter.isPremium()) {
            readModeCB.setChecked(GlobalValueUtil.getReadMode());
            readModeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    GlobalValueUtil.setReadMode(b);
                }
            });
        } else {
            readModeView.setVisibility(View.GONE);
        }

        // The dialog is built once here. onClick only swaps its message before showing it, and its
        // commit button calls onCommit.
        logoutDialog = new GarsalorAlertDialog(this);
        logoutDialog.setTitleText("Are you sure?");
        logoutDialog.setCommitButtonText("SIGN OUT");
        logoutDialog.setAlertCommitCallBack(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.view_rate_us) {
            rateUs();
        } else if (id == R.id.view_feedback) {
            feedback();
        } else if (id == R.id.view_help) {
            help();
        } else if (id == R.id.view_logout) {
            // The warning text depends on whether the presenter counts any unsynced items.
            if (mPresenter.isHaveUnSyncItem()) {
                logoutDialog.setAlertMsg("Your library has unsynced changes, if you sign out now, you'll lose those changes.");
            } else {
                logoutDialog.setAlertMsg("Any files that you have been saved on this device for offline viewing will be deleted");
            }
            logoutDialog.show();
        } else if (id == R.id.view_private_mode) {
            privateModeCB.performClick();
        }else if (id == R.id.view_readlater_mode) {
            readlaterCB.performClick();
        } else if (id == R.id.view_read_mode) {
            readModeCB.performClick();
        }
        else if (id == R.id.default_action) {
            try {
                // Opens the system default-apps screen. If no activity handles that intent,
                // startActivity throws and tryOpenDefault falls back to the general app list.
                startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));

            }catch(Exception e){
                tryOpenDefault();
            }
        }
    }

    /**
     * Second fallback. If this intent also fails, the exception is swallowed and the tap does
     * nothing.
     */
    private void tryOpenDefault(){
        try {
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }catch(Exception ex){

        }
    }


    /**
     * Prefers a market: link to this app's store listing. When no app can handle that link, it
     * opens the same listing over https instead.
     */
    private void rateUs() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (IntentUtil.isHaveTarget(intent, this)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a presenter that was never created, because onDestroy can run without
        // onCreateBase having completed.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        destroyWeb();
    }

    private void destroyWeb() {
        // Removes the WebView from its parent frame before destroying it. The null check only
        // covers a view that was never found.
        if (mEditor != null) {
            webContent.removeView(mEditor);
            mEditor.removeAllViews();
            mEditor.destroy();
        }
    }
    /**
     * Builds a mail with the app version in the subject and PackageUtil's feedback info in the
     * body. It starts the mail only when some app can handle mailto; otherwise the tap does
     * nothing.
     */
    private void feedback() {
        Uri uri = Uri.parse("mailto:support@mail.example");

        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, uri);
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback]Garsalor Android " + PackageUtil.getAppVersionName(getApplicationContext()));
        String feedbackBody = PackageUtil.generateFeedbackInfo(getApplicationContext());
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, feedbackBody);
        if (IntentUtil.isHaveTarget(feedbackIntent, this)) {
            startActivity(feedbackIntent);
        }
    }

    private void setPortraitMode(boolean portraitMode) {

        // Passing true lets the user's rotation setting decide the orientation; passing false
        // locks the screen to portrait.
        if (portraitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    private void help(){
        startActivity(HelpActivity.class,false);
    }

    @Override
    public void goLoginActivity() {
        // Finishes every activity tracked by ActivityStackManager rather than starting a new one.
        ActivityStackManager.getInstance().finishAll();
    }

    @Override
    public void postShutdownIntent() {
    }

    @Override
    public void onCommit() {
        mPresenter.clearData();
    }

}
