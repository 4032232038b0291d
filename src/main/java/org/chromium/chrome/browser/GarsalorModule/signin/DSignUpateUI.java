/*
 * Callbacks a sign-in screen implements for its presenter: clearing inputs, reporting a
 * LoginStatus with a message, and toggling progress.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

public interface DSignUpateUI {

    void clearTextAndDefaultUI();

    void loginStatus(LoginStatus status, String msg);

    void onSetProgressBarVisibility(int visibility);

    void updateShowPwd();
}
