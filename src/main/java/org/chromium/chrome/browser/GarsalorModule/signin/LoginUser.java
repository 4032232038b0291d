/*
 * Holds the credentials of a login or sign-up attempt and checks them locally. The two-argument
 * constructor marks a login and the three-argument one a sign-up, and checkInputField uses that
 * flag to relax the checks for a login. The five-argument form holds an existing session and
 * builds a session id on demand.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class LoginUser {

    public String userName = null;
    public String email = null;
    private Integer userId = null;
    private String pwd = null;
    private String accessToken;
    private String sessionId = null;
    /**
     * True for a login and false for a sign-up, and it decides which rules checkInputField
     * applies; the five-argument constructor leaves it true.
     */
    boolean isLogin = true;

    public LoginUser(String aUserName, String aPwd) {
        userName = aUserName;
        pwd = aPwd;
        isLogin = true;
    }

    public LoginUser(String aUserName, String aEmail, String aPwd) {
        userName = aUserName;
        email = aEmail;
        pwd = aPwd;
        isLogin = false;
    }

    public LoginUser(String aUserName, String aUserEmail, Integer aUserId, String aAccessToken, String aSessionId) {
        userName = aUserName;
        email = aUserEmail;
        userId = aUserId;
        accessToken = aAccessToken;
        sessionId = aSessionId;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Built on the first call from the email, the current time and a random number, then reused;
     * with a null email the id starts with "null".
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = email + System.currentTimeMillis() + Math.random();
        }
        return sessionId;
    }

    /**
     * 正则校验邮箱的格式
     */
    public static boolean checkEmailForm(String string) {
        Pattern p = Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{1,4}$");
        return string != null && p.matcher(string).matches();
    }


    public static boolean checkUserForm(String string) {
        Pattern p = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,15}$");
        return string != null && p.matcher(string).matches();
    }

    /**
     * Needs at least 6 characters and checks the argument, not the field; throws on null.
     */
    public boolean checkpwdFormat(String pwd) {
        return pwd.length() > 5;
    }

    /**
     * Only the first character must be a letter; (?s) lets the rest include line breaks, so "a\nb"
     * passes.
     */
    public static boolean checkHeadletter(String string) {
        Pattern p = Pattern.compile("(?s)^[a-zA-Z].*$");
        return string != null && p.matcher(string).matches();
    }

    public static boolean checkUserLength(String string) {
        return string.length() >= 6 && string.length() <= 16;
    }

    /**
     * Checks the username, then the email, then the password, and returns the first problem found.
     * For a login only an empty username or an empty password fails, so "bob" with "abc" gives
     * InputOk, while a sign-up must pass every format. A null username throws once the format
     * check fails.
     */
    public LoginStatus checkInputField() {
        if (!checkUserForm(userName)) {//检查用户名规则
            if (isLogin && userName.isEmpty()) {//登录优先检查是否为空
                return LoginStatus.Usernameisinvalid;
            } else if (!isLogin) {//注册检查账号是否合法
                // Length is checked before the first letter, so "1ab" gives UsernameLengthissue
                // rather than UsernameHeadIssue.
                if (userName.length() < 6 || userName.length() > 16) {
                    return LoginStatus.UsernameLengthissue;
                } else {
                    // The name has the right length but fails the format, so "1abcde" gives
                    // UsernameHeadIssue and "ab-cde" gives Usernameisinvalid.
                    if (!checkHeadletter(userName)) {
                        return LoginStatus.UsernameHeadIssue;
                    } else
                        return LoginStatus.Usernameisinvalid;
                }
            }

        }
        if (!isLogin) { //如登录不检查
            if (!checkEmailForm(email)) {
                return LoginStatus.Emailisinvalid;
            }

        }
        if (!checkpwdFormat(pwd)) {//检查密码
            if (!isLogin) {//注册失败
                return LoginStatus.Pwdisinvalid;
            } else if (pwd.isEmpty()) {//登录
                return LoginStatus.Pwdisinvalid;

            }
        }
        return LoginStatus.InputOk;
    }


}
