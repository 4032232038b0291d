/*
 * A first-run guide page with a sign-in link and two views that both advance to the next page.
 * When its view is created, it reads the saved user id and access token from the "user"
 * preferences and, if the id is positive, passes them to the GarsalorServiceimpl singleton. On
 * every resume it checks the same id and, when the user is signed in, hides the sign-in link and
 * shows the next tip.
 */
package org.chromium.chrome.browser.GarsalorModule.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsalor.diigomodule.diigoservice.GarsalorPreferences;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.chrome.R;
import org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity;
import org.chromium.chrome.browser.firstrun.FirstRunFragment;

public class GuideFragmentTwo extends Fragment implements FirstRunFragment,
        View.OnClickListener {

    /**
     * These are set in onViewCreated. updateSignUI uses them from onResume, which is safe because
     * onResume follows onViewCreated in the fragment lifecycle.
     */
    TextView signView;
    TextView nextTips;
    TextView nextView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garsalor_guide_two, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        signView = (TextView) view.findViewById(R.id.d_sigin);
        signView.setOnClickListener(this);

        nextView = (TextView) view.findViewById(R.id.d_next_action);
        nextView.setOnClickListener(this);

        nextTips = (TextView) view.findViewById(R.id.d_next_tip);
        nextTips.setOnClickListener(this::onClick);

        //Update Garsalor User Info
        GarsalorPreferences.UserInfo garsalorUser = loadUserInfo();
        // This is skipped when no positive user id is saved, so updateUserInfo is not called at
        // all in that case.
        if(garsalorUser != null){
            GarsalorServiceimpl.getInstance().updateUserInfo(garsalorUser.userId, garsalorUser.acesstoken);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_next_action:
                getPageDelegate().advanceToNextPage();
                break;
            case R.id.d_sigin:
                showSignView();
                break;
            // The tip and the next action both advance, so either view moves the flow on.
            case R.id.d_next_tip:
                getPageDelegate().advanceToNextPage();
                break;
        }
    }

    private void showSignView() {
        Intent intent = new Intent(getActivity(), SigninActivity.class);
        getActivity().startActivity(intent);
    }

    private void updateSignUI() {

        if (checkLoginStatus()) {
            signView.setVisibility(View.GONE);
            // The tip is made visible only here; before that, its visibility comes from the
            // layout.
            nextTips.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkLoginStatus() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        int userid = sharedPreferences.getInt("userid", 0);
        return userid > 0;
    }

    /**
     * Returns null unless userid is positive. The token is not checked, so a positive id alone is
     * enough to build the UserInfo.
     */
    GarsalorPreferences.UserInfo loadUserInfo() {
        GarsalorPreferences.UserInfo userInfo = null;

        // This uses the application context instead of the activity, but the same preferences name
        // means it reads the file that checkLoginStatus reads.
        Context mContext = ContextUtils.getApplicationContext();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        String acesstoken = sharedPreferences.getString("accesstoken", "");
        int userid = sharedPreferences.getInt("userid", 0);
        if(userid > 0){
            userInfo = new GarsalorPreferences.UserInfo();
            userInfo.acesstoken = acesstoken;
            userInfo.userId = userid;
        }
        return userInfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSignUI();
        Log.d("onResume", "GuideFragmentTwo");
    }
}
