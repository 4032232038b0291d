/*
 * Holds a user's credentials or restored session and persists it to the "user" SharedPreferences.
 * readLogUser rebuilds the user from there, returning null unless the user id, access token and
 * username are all present. It also builds a cached Device record for the API. Static regex checks
 * shared with the sign-up screen feed checkInputField, whose rules depend on isLogin: the name and
 * password constructor sets login mode, the constructor with email and password sets sign-up mode,
 * and the session constructor keeps the default login mode.
 */
package com.garsalor.android.ui.login.model;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.garsalor.android.Config;
import com.garsalor.android.Garsalor;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.rest.model.Device;

import java.util.regex.Pattern;

public class LoginUser {

    public String userName = null;
    public String email = null;

    private Integer userId = null;
    private String pwd = null;
    private String sessionId = null;

    //if (newDevice == null || newDevice.user_id != userId) then initialize
    private Device newDevice = null;

    /**
     * Stays true for the login and session constructors and is false only for sign-up;
     * checkInputField relaxes its rules when it is true.
     */
    boolean isLogin = true;

    private String accessToken;
    public LoginUser(String userName,String pwd ) {
        this.userName = userName;
        this.pwd = pwd;
        isLogin = true;
    }

    public LoginUser(String userName, String email, Integer userId, String accessToken, String sessionId) {

        this.userName = userName;
        this.email = email;
        this.userId = userId;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
    }

    public LoginUser(String userName, String email, String pwd) {

        this.userName = userName;
        this.email = email;
        this.pwd = pwd;
        isLogin = false;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getSessionId() {
        if(TextUtils.isEmpty(sessionId)) {
            sessionId = email + System.currentTimeMillis() + Math.random();
        }
        return sessionId;
    }

    public Device getNewDevice() {

        // Rebuilt when nothing is cached or the cached user_id differs from userId; otherwise the
        // same object is returned.
        if (newDevice == null || newDevice.user_id != userId) {
            newDevice = new Device();
            newDevice.access_token = accessToken;
            newDevice.user_id = userId;
            newDevice.os_type = "android";
            newDevice.app_version = String.valueOf(FileUtil.getAppVersion());
            newDevice.protocol_version = "1.2";
            newDevice.brand = Build.BRAND;
            newDevice.os_version = Build.VERSION.RELEASE;
            // userId fills the %s; for example userId 42 in a release build gives
            // "42:android:release".
            newDevice.debugkey = String.format("%s:android:".concat(buildType()), userId);
        }

        return newDevice;
    }

    private String buildType() {
        return Config.isRelease ? "release" : "debug";
    }

    public static LoginUser returnLogUser() {
        LoginUser loginUser = readLogUser();
        return loginUser;
    }

    /**
     * Also makes this the current user on the Garsalor singleton. userId must be non-null, because
     * putInt unboxes it, and apply writes asynchronously.
     */
    public void trySaveLogUser() {
        Garsalor.getInstance().setLoginUser(this);
        SharedPreferences sharePf = Garsalor.getInstance().getSharedPreferences("user",0);
        SharedPreferences.Editor editor = sharePf.edit();
        editor.putString("username",userName);
        editor.putString("email",email);
        editor.putString("accesstoken",accessToken);
        editor.putInt("userid",userId);
        if(TextUtils.isEmpty(sessionId)){
            sessionId = email + System.currentTimeMillis() + Math.random();
        }
        editor.putString("sessionId", sessionId);
        editor.apply();
    }

    /**
     * Writes empty strings and a zero id, which readLogUser treats as having no saved user,
     * because the id check fails.
     */
    public void resetUserInfo() {
        SharedPreferences sharePf = Garsalor.getInstance().getSharedPreferences("user",0);
        SharedPreferences.Editor editor = sharePf.edit();
        editor.putString("username","");
        editor.putString("email","");
        editor.putString("accesstoken","");
        editor.putInt("userid",0);
        editor.putString("sessionId","");
        editor.apply();

    }

    private static LoginUser readLogUser() {
        SharedPreferences sharePf = Garsalor.getInstance().getSharedPreferences("user",0);
        String username = sharePf.getString("username","");
        String email = sharePf.getString("email","");
        String accesstoken = sharePf.getString("accesstoken","");
        String sessionId = sharePf.getString("sessionId","");
        int userid = sharePf.getInt("userid",0);
        boolean emptySessionId = false;
        // A missing session id is generated here and written back only if a user is actually
        // restored below.
        if(TextUtils.isEmpty(sessionId)){
            sessionId = email + System.currentTimeMillis() + Math.random();
            emptySessionId = true;
        }
        LoginUser loginUser = null;
        if(userid>0 && !TextUtils.isEmpty(accesstoken) && !TextUtils.isEmpty(username)) {
            loginUser = new LoginUser(username,email,Integer.valueOf(userid),accesstoken,sessionId);
            if(emptySessionId){
                loginUser.trySaveLogUser();
            }
        }
        return loginUser;
    }

    public static boolean checkEmailForm(String email) {
        String pat_string = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{1,4}$";
        Pattern patten = Pattern.compile(pat_string);
        return !(email == null || !patten.matcher(email).matches());
    }

    public static boolean checkUserForm(String userName) {
        // A letter followed by 5 to 15 letters, digits or underscores, so 6 to 16 characters in
        // total; "a_1234" passes and "_abcde" fails.
        String regEx = "^[a-zA-Z][a-zA-Z0-9_]{5,15}$";
        Pattern pattern = Pattern.compile(regEx);
        return !(userName == null || !pattern.matcher(userName).matches());
    }

    public boolean checkpwdFormat(String pwd) {
        // Needs at least 6 characters; pwd must be non-null.
        return pwd.length() > 5;
    }

    /**
     * Callers pass only the first character; any all-letter string matches, including an empty
     * one.
     */
    public static boolean checkHeadletter(String userName) {
        String regEx = "^[a-zA-Z]*$";
        Pattern pattern = Pattern.compile(regEx);
        return !(userName == null || !pattern.matcher(userName).matches());
    }

    public static boolean checkUserLength(String userName) {
        return userName.length() >= 6 && userName.length() <= 16;
    }

    /**
     * Checks the username, then the email (sign-up only), then the password. In login mode only an
     * empty username or empty password is rejected, so a malformed name or short password still
     * returns InputOk. In sign-up mode "abc" returns UsernameLengthissue, and a valid name with a
     * bad email returns Emailisinvalid before the password is looked at.
     */
    public LoginStatus checkInputField() {
        LoginStatus loginStatus;
        if(!checkUserForm(userName)) {
            if(isLogin && userName.isEmpty()) {
                return LoginStatus.Usernameisinvalid;
            }
            else if(!isLogin) {
                if(userName.length() < 6 || userName.length() > 16) {
                    return LoginStatus.UsernameLengthissue;
                }
                else if(!checkHeadletter(userName.substring(0, 1))) {
                    return LoginStatus.UsernameHeadIssue;
                }
                else {
                    return LoginStatus.Usernameisinvalid;
                }
            }
        }
        if(!isLogin && !checkEmailForm(email)) {
            loginStatus = LoginStatus.Emailisinvalid;
        }
        else {
            if(!checkpwdFormat(pwd)) {
                if(!isLogin) {
                    return LoginStatus.Pwdisinvalid;
                }
                else if(pwd.isEmpty()) {
                    return LoginStatus.Pwdisinvalid;
                }
            }
            loginStatus = LoginStatus.InputOk;
        }
        return loginStatus;
    }
}
