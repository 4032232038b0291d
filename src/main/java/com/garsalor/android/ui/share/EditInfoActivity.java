/*
 * Runs the bookmark edit screen for the title, description, tags, private flag and read-later
 * flag, as the View half of an MVP pair with EditInfoPresenter. onCreate picks a theme from the
 * ARGS_FROM_SHARE extra. onCreateBase then builds the presenter only for a signed-in user and
 * otherwise opens the sign-in screen. The presenter pushes data in through the setters and reads
 * input back through the getters, and the same object, cast to EditInfoContractExtra, also drives
 * the share view. Closing goes through finishActivity, which stores whether a save happened so
 * finish can open the annotation screen and, in the share flow, drop the task.
 */
package com.garsalor.android.ui.share;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.util.TrackerUtil;
import com.garsalor.android.base.widget.DEditTag;
import com.garsalor.android.base.widget.DInnerShareView;
import com.garsalor.android.ui.DBaseActivity;
import com.garsalor.android.ui.extra.BaseAlertDialog;
import com.garsalor.android.ui.login.SignInOrUpActivity;
import com.garsalor.android.ui.share.popupwindow.TagsPopWindow;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.google.gson.Gson;

import java.util.List;

public class EditInfoActivity extends DBaseActivity implements EditInfoContract.View, TagsPopWindow.OnDismissCallback {

    /**
     * ARGS_FROM_SHARE is read back in onCreate, and an intent without it counts as the share flow.
     */
    public static String ARGS_URL = "ARGS_URL";
    public static String ARGS_FROM_SHARE = "ARGS_FROM_SHARE";

    /**
     * The returned Intent names no component, so the caller must set the target class before
     * starting it.
     */
    public static Intent newIntent(String url, boolean isFromShare) {
        Intent intent = new Intent();
        intent.putExtra(ARGS_URL, url);
        intent.putExtra(ARGS_FROM_SHARE, isFromShare);
        return intent;
    }

    /**
     * The three fields marked click = true are exactly the ids handled in onClick, each opening
     * the tag popup.
     */
    @IOC(id = R.id.input_arrow, click = true)
    private ImageButton arrowBtn;
    @IOC(id = R.id.edit_tag_click_view, click = true)
    private View editTagClickView;
    @IOC(id = R.id.edit_tag, click = true)
    private DEditTag editTagView;
    @IOC(id = R.id.edit_tag_alert_view)
    private TextView editTagAlertView;
    @IOC(id = R.id.title_et)
    private EditText titleEt;
    @IOC(id = R.id.description_et)
    private EditText descriptionEt;
    @IOC(id = R.id.mode_checkbox)
    private AppCompatCheckBox modeCb;
    @IOC(id = R.id.read_later_checkbox)
    private AppCompatCheckBox readLaterCb;

    @IOC(id = R.id.toolbar)
    private Toolbar mToolbar;

    @IOC(id = R.id.share_garsalor_view)
    private DInnerShareView dShareView;

    /**
     * Both dialogs are created in setupOther, so they stay null when the user is not signed in.
     */
    private BaseAlertDialog titleAlert;
    private BaseAlertDialog discardAlert;

    private TagsPopWindow tagsPopWindow;

    private EditInfoContract.Presenter mPresenter;

    /**
     * Holds the same object as mPresenter, cast in onCreateBase, which throws if the presenter
     * does not implement EditInfoContractExtra.
     */
    private EditInfoContractExtra extraPresenter;
    /**
     * isSaved is written by finishActivity and read by finish, and isFromShare is set in onCreate
     * before any view setup.
     */
    private boolean isSaved;
    private boolean isFromShare = true;

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    protected int layoutResource() {
        return R.layout.activity_editinfo;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // When the user is not signed in, the presenter, toolbar and dialogs are never set up,
        // which is why onDestroy checks mPresenter for null.
        if (Garsalor.getInstance().isLoginGarsalor(false)) {
            mPresenter = new EditInfoPresenter(this, (Garsalor) getApplication());
            extraPresenter = (EditInfoContractExtra) mPresenter;
            mPresenter.processIntent(getIntent());
            setupToolbar();
            setupOther();
            // Runs after setupOther, so the share view already holds the presenter when
            // notifyOutlinerAdapter or notifyTeamAdapter reach it.
            mPresenter.loadOutliners();
            mPresenter.loadTeams();
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent, SignInOrUpActivity.class, true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate, which inflates the views with it.
        isFromShare = getIntent().getBooleanExtra(ARGS_FROM_SHARE, true);
        if (!isFromShare) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Share);
        }
        super.onCreate(savedInstanceState);
    }

    private void setupOther() {
        dShareView.setPresenter(extraPresenter);
        titleAlert = new BaseAlertDialog(this);
        titleAlert.setTitleText("Recommended title");
        titleAlert.setCommitButtonText("OK");
        titleAlert.setAlertCommitCallBack(new BaseAlertDialog.AlertDialogCommitCallBack() {
            @Override
            public void onCommit() {
                // OK replaces the title with the presenter's recommended title, not with the text
                // built into the dialog message.
                titleEt.setText(mPresenter.getRecommendTitle());
            }

        });

        discardAlert = new BaseAlertDialog(this);
        discardAlert.setTitleText("Discard?");
        discardAlert.setAlertMsg("Are you sure to discard the changes?");
        discardAlert.setCommitButtonText("YES");
        discardAlert.setCancelButtonText("NO");
        discardAlert.setAlertCommitCallBack(new BaseAlertDialog.AlertDialogCommitCallBack() {
            @Override
            public void onCommit() {
                // Finishing with false keeps finish from opening the annotation screen.
                finishActivity(false);
            }
        });

        tagsPopWindow = new TagsPopWindow(this, null, 0);
        // On dismiss the popup reports the chosen tags back through updateTags.
        tagsPopWindow.setOnDismissCallback(this);
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isFromShare) {
            // In the share flow the up arrow becomes a close icon, and pressing it asks for a
            // discard in onOptionsItemSelected.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
            getSupportActionBar().setTitle("Save to Garsalor");
        } else {
            getSupportActionBar().setTitle("Edit");
        }
    }

    @Override
    public void setupTagView() {
        // The tags are redrawn read-only from the presenter's list, and the alert text shows only
        // when that list is empty.
        editTagView.removeAllTags();
        editTagView.setEditable(false);
        editTagView.setTagList(mPresenter.getTagList());
        editTagAlertView.setVisibility(ListUtil.isEmpty(mPresenter.getTagList()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleText(String title) {
        titleEt.setText(title);
        // This moves the cursor to the end, and is skipped for null or empty text because length()
        // would fail on null.
        if (!TextUtils.isEmpty(title)) {
            titleEt.setSelection(title.length());
        }
    }

    @Override
    public void setDescriptionText(String describe) {
        descriptionEt.setText(describe);
    }

    @Override
    public void setPrivateMode(boolean privateMode) {
        modeCb.setChecked(privateMode);
    }

    @Override
    public void setStarMode(boolean starMode) {
        readLaterCb.setChecked(starMode);
    }

    @Override
    public void setUnreadShown(boolean isShown) {
        // Hiding the checkbox does not clear it, so isStar still reports its checked state.
        readLaterCb.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getDescription() {
        return descriptionEt.getText().toString();
    }

    @Override
    public String getTitleText() {
        return titleEt.getText().toString();
    }

    @Override
    public boolean isPrivate() {
        return modeCb.isChecked();
    }

    @Override
    public boolean isStar() {
        return readLaterCb.isChecked();
    }

    @Override
    public void updateOutlinerTextView(String content) {
        dShareView.updateOutlinerTextView(content);
    }

    @Override
    public void updateTeamTextView(String content) {
        dShareView.updateTeamTextView(content);
    }

    @Override
    public void setTeamViewShown(boolean shown) {
        dShareView.setTeamViewShown(shown);
    }

    @Override
    public List<String> getTagResult() {
        return editTagView.getTagList();
    }

    @Override
    public void notifyOutlinerAdapter() {
        dShareView.notifyOutlinerAdapter();
    }

    @Override
    public void notifyTeamAdapter() {
        dShareView.notifyTeamAdapter();
    }

    @Override
    public void finishActivity(boolean isSaved) {
        // This must be stored before finish(), which reads it.
        this.isSaved = isSaved;
        finish();
    }

    @Override
    public void showRecommendTitleDialog(String title) {
        // An empty title is filled in silently, while an existing one needs confirmation; for
        // example, "Foo" yields the message "Do you wanna replace with this title:Foo?".
        if (TextUtils.isEmpty(titleEt.getText().toString())) {
            titleEt.setText(title);
        } else {
            titleAlert.setAlertMsg("Do you wanna replace with this title:".concat(title).concat("?"));
            titleAlert.show();
        }
    }

    @Override
    public void showDiscardDialog() {
        discardAlert.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.input_arrow:
            case R.id.edit_tag:
            case R.id.edit_tag_click_view:
                // Hides the keyboard and fills the popup with the current tags, then shows it 100
                // ms later with a negative y offset so it sits over the click view; for example, a
                // 120 px height gives an offset of -150.
                ImeUtil.hideIme(titleEt);
                tagsPopWindow.initTagPopWindow(mPresenter.getTagList());
                mToolbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tagsPopWindow.showAsDropDown(editTagClickView, 0, -(editTagClickView.getMeasuredHeight() + 30));
                    }
                }, 100);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookmark_info_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_bookmark_info:
                // Saving is left to the presenter, and this branch does not finish the activity
                // itself.
                mPresenter.save();
                if (isFromShare) {
                    TrackerUtil.sendAction("Share_Save");
                }
                break;
            case android.R.id.home:
                // Only the share flow asks before discarding, while the normal edit flow closes at
                // once without saving.
                if (isFromShare) {
                    showDiscardDialog();
                } else {
                    finishActivity(false);
                }
                break;
        }
        // Every item, handled or not, still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        ImeUtil.hideIme(titleEt);
        // After a save in the share flow, this opens the annotation screen with the edited title
        // and the presenter's page URL.
        if (isSaved && isFromShare) {
            Intent intent = new Intent(this, AnnotationActionActivity.class);
            intent.putExtra("title", titleEt.getText().toString());
            intent.putExtra("url", mPresenter.getPageUrl());
            startActivity(intent);
        }
        // The slide-out exit animation is set before the activity or task is finished.
        overridePendingTransition(0, R.anim.pull_bottom_out);
        // In the share flow from Lollipop on, the task is also removed, not just this activity.
        if (isFromShare && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    public void updateTags(List<String> result) {
        ImeUtil.hideIme(titleEt);
        LogUtil.d("result", new Gson().toJson(result));
        // The popup's result replaces the presenter's whole tag list.
        mPresenter.setTagList(result);
    }

    @Override
    protected void onDestroy() {
        // the presenter is only created when the user is logged in
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

}
