/*
 * A layout with two buttons, each forwarding its click to the activity's menu handling by view id
 * and then closing the app menu. The buttons are wired when the layout is inflated, but initialize
 * must be called with the activity and the menu before any click, because onClick uses both.
 */
package org.chromium.chrome.browser.GarsalorModule.appmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.appmenu.AppMenu;

public class DAppMenuSignUI extends RelativeLayout implements View.OnClickListener {

    private ChromeActivity mActivity;
    private AppMenu mAppMenu;
    private Button signBtn;
    private Button googleSignBtn;

    public DAppMenuSignUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        signBtn = (Button) findViewById(R.id.d_sigin);
        googleSignBtn = (Button) findViewById(R.id.d_sigup_google);
        signBtn.setOnClickListener(this);
        googleSignBtn.setOnClickListener(this);
    }

    /**
     * Until this runs, both fields are null, and a click would throw a NullPointerException in
     * onClick.
     */
    public void initialize(final ChromeActivity mActivity, final AppMenu mAppMenu) {
        this.mActivity = mActivity;
        this.mAppMenu = mAppMenu;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button's own view id is passed as the menu action id, so the activity handles
        // d_sigin or d_sigup_google as if it had been picked from the menu.
        mActivity.onMenuOrKeyboardAction(id, true);
        // The menu is dismissed after the action, whichever button was tapped.
        mAppMenu.dismiss();
    }
}
