/*
 * Custom preference row that shows the signed-in user's avatar, name and email. The constructor
 * swaps in a custom layout. Each onBindView looks up that layout's views and reads the current
 * user from the service, so the row reflects the user at every rebind. Glide loads the avatar with
 * a placeholder and a circular transform.
 */
package com.garsalor.diigomodule.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsalor.diigomodule.R;
import com.garsalor.android.base.glide.CircleTransform;
import com.garsalor.diigomodule.diigoservice.GarsalorPreferences;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

public class UserInfoPreference extends Preference {

    private ImageView mAvatar;
    private TextView mEmail;
    private TextView mUsername;


    public UserInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_user);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mAvatar = (ImageView) view.findViewById(R.id.d_avatar);
        mEmail = (TextView) view.findViewById(R.id.d_email);
        mUsername = (TextView) view.findViewById(R.id.d_user_name);

        GarsalorPreferences.UserInfo userInfo = GarsalorServiceimpl.getInstance().getUser();
        // With no user, the row keeps whatever its layout shows by default.
        if (userInfo != null)
        {
            showUserInfo(userInfo);
        }

    }

    private void showUserInfo(GarsalorPreferences.UserInfo userInfo)
    {
        if (userInfo == null)
        {
            return;
        }
        Glide.with(getContext())
                .load(avatar(userInfo.userName))
                .placeholder(R.drawable.ic_default_avatar)
                .transform(new CircleTransform(getContext()))
                .into(mAvatar);
        mUsername.setText(userInfo.userName);
        mEmail.setText(userInfo.email);
    }

    /**
     * The base URL can be overridden by the system property. For example, user name "u1" gives
     * base + "images/avatar/user/u1_96.jpg". A null or empty name returns null.
     */
    public String avatar(String userName)
    {
        String picUrl = null;
        if(!TextUtils.isEmpty(userName))
            picUrl = System.getProperty("garsalor.resources", "https://resources.avatars.example/") + "images/avatar/user/" + userName + "_96.jpg";
        return picUrl;
    }
}
