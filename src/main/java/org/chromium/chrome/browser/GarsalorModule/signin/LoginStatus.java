/*
 * Results of input checks and of login, sign-up and email requests, reported to the sign-in UI.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

public enum LoginStatus {

    InputOk,
    Emailisinvalid,
    Usernameisinvalid,
    UsernameLengthissue,
    UsernameHeadIssue,
    Pwdisinvalid,
    Emailistoken,
    Useristoken,
    LoginSuccess,
    SendSuccess,
    SendFailed,
    LoginFailed
}
