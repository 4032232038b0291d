/*
 * Shows a short-lived prompt offering to annotate a just-shared page, built from an intent that
 * newIntent fills with a title and url. Tapping annotate records a tracking action. A signed-in
 * user then gets the reader for that url; anyone else gets the sign-in screen with both url and
 * title. A timer started in onCreateBase closes the activity after three seconds, and finish
 * removes the whole task on Lollipop and later.
 */
package com.garsalor.android.ui.share;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.util.TrackerUtil;
import com.garsalor.android.ui.login.SignInActivity;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;

public class AnnotationActionActivity extends BaseActivity {

    @IOC(click = true, id = R.id.annotate_btn)
    private AppCompatButton annotateBtn;

    @Override
    protected int layoutResource() {
        return R.layout.activity_share_action;
    }


    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        starFinishTimer();
    }


    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping anywhere on the root layout dismisses the prompt early.
            case R.id.root_layout:
                finish();
                break;

            case R.id.annotate_btn:
                tapAnnotationBtn();
                TrackerUtil.sendAction("Annotate_After_Share");
                break;

            default:
                break;

        }
    }

    private void tapAnnotationBtn() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        Garsalor garsalor = Garsalor.getInstance();
        // The reader opens only when isLoginGarsalor(false) returns true; otherwise sign-in
        // receives the url and title so it can continue to the same page.
        if (garsalor.isLoginGarsalor(false)) {
            Intent intent = ReadActivity.newIntent(url, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent, ReadActivity.class, true);
        } else {
            startActivity(SignInActivity.newIntent(url, title), SignInActivity.class, true);
        }
    }

    @Override
    public void finish() {
        // finishAndRemoveTask exists only from API 21, so older versions fall back to a plain
        // finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    public void starFinishTimer() {
        // The Handler is bound to the looper of the thread running onCreateBase, so finish runs
        // there after 3000 ms whether or not the user has tapped anything.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (this != null) {
                    finish();
                }
            }
        }, 3000L);
    }

    /**
     * The extra keys title and url must match those read in tapAnnotationBtn; no component is set,
     * so the caller chooses the target activity.
     */
    public static Intent newIntent(String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        return intent;
    }
}
