/*
 * A menu header that shows the current user's avatar, capitalised name and email. After inflation
 * it reads the user from the GarsalorServiceimpl singleton and fills the views only when a user is
 * returned.
 */
package com.garsalor.diigomodule.ui.appmenu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsalor.diigomodule.R;
import com.garsalor.android.base.glide.CircleTransform;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorPreferences;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

public class DAppMenuUserInfoHeader extends RelativeLayout {
    private ImageView mAvatar;
    private TextView mUsername;
    private TextView mEmail;

    public DAppMenuUserInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatar = (ImageView) findViewById(R.id.d_avatar);
        mEmail = (TextView) findViewById(R.id.d_email);
        mUsername = (TextView) findViewById(R.id.d_user_name);

        // With no signed-in user the header keeps whatever its layout defines.
        GarsalorPreferences.UserInfo userInfo = GarsalorServiceimpl.getInstance().getUser();
        if (userInfo != null){
            showUserInfo(userInfo);
        }
    }

    private void showUserInfo(GarsalorPreferences.UserInfo userInfo){
        if (userInfo == null){
            return;
        }

        // The avatar is loaded from the address built by avatar, with a placeholder drawable and a
        // circular crop.
        Glide.with(getContext()).load(avatar(userInfo.userName)).placeholder(R.drawable.ic_default_avatar).transform(new CircleTransform(getContext()))
                .into(mAvatar);
        mUsername.setText(StringUtil.capitalHeadLetter(userInfo.userName));
        mEmail.setText(userInfo.email);
    }

    /**
     * When built in code rather than inflated, onFinishInflate is not called, so the view fields
     * stay null and no user data is shown.
     */
    public DAppMenuUserInfoHeader(Context context) {
        super(context);
    }

    /**
     * The base address comes from the system property garsalor.resources, or a default when it is
     * unset. For the name "abc" the result is that base plus "images/avatar/user/abc_96.jpg". An
     * empty or null name gives null.
     */
    public String avatar(String userName){
        if (!TextUtils.isEmpty(userName)){
            return System.getProperty("garsalor.resources", "https://resources.example/") + "images/avatar/user/" +  userName + "_96.jpg";
        }else {
            return null;
        }
    }
}
