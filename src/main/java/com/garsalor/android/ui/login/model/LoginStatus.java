package com.garsalor.android.ui.login.model;

/**
 * Results of input checks and server calls, passed to loginStatus.
 */
public enum  LoginStatus {
    InputOk, //login or sign up
    Emailisinvalid,
    Usernameisinvalid, //login or sign up
    UsernameLengthissue,
    UsernameHeadIssue,
    Pwdisinvalid,
    Emailistoken,
    Useristoken,
    LoginSuccess,
    SendSuccess,
    SendFailed,
    LoginFailed,
}
