/*
 * Callbacks a presenter uses to drive a login screen: clearing inputs, reporting a status, showing
 * progress, and syncing the password switch.
 */
package com.garsalor.android.ui.login;

import com.garsalor.android.ui.login.model.LoginStatus;

public interface UpdateLoginUI {
    void clearTextAndDefaultUI();
    void loginStatus(LoginStatus loginStatus, String msg);

    void onSetProgressBarVisibility(int visibility);
    void updateShowPwd();
}
