/*
 * Splash screen that waits one second, then opens MainActivity if the user is logged in or
 * SignInOrUpActivity if not, and finishes itself so it leaves the back stack.
 */
package com.garsalor.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.diigobase.BaseActivity;

public class LaunchActivity extends BaseActivity {

    private final Handler mHandler = new Handler();
    private Runnable mLaunchRunnable;

    @Override
    protected int layoutResource() {
        return R.layout.activity_launch;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        // Passed to isLoginGarsalor when the delay ends; defaults to false when the launching
        // intent has no such extra.
        final boolean isNeedRefresh = getIntent().getBooleanExtra("isNeedRefresh",false);
        mLaunchRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if (Garsalor.getInstance().isLoginGarsalor(isNeedRefresh)){
                    intent.setClass(LaunchActivity.this, MainActivity.class);
                }else {
                    intent.setClass(LaunchActivity.this, SignInOrUpActivity.class);
                }
                startActivity(intent);
                finish();
            }
        };
        mHandler.postDelayed(mLaunchRunnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending navigation while the screen is not visible, so it does not switch
        // screens from the background.
        mHandler.removeCallbacks(mLaunchRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Removing first keeps at most one pending post, and coming back restarts the full
        // one-second wait.
        mHandler.removeCallbacks(mLaunchRunnable);
        mHandler.postDelayed(mLaunchRunnable, 1000);
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
