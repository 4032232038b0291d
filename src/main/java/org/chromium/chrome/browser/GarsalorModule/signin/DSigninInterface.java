/*
 * Presenter operations for sign-up, password and third-party login, password recovery, server-side
 * username and email checks, and access to a Device record.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;

public interface DSigninInterface {
    void logUpBy(String user, String email, String pwd);
    /**
     * DSignUpFragment passes the platform, ID token, username and email in that order.
     */
    void logUpByThirdParty(String type, String code, String user, String token);
    /**
     * DSignUpOrInFragment passes "google", the ID token and the email.
     */
    void loginByThirdParty(String type, String code, String token);
    void loginBy(String userOremail, String pwd, DSignCallback<String> callback);
    void findPwdBy(String emailvalue);

    void checkUserByserver(String user);
    void checkEmailByserver(String value);

    interface DSignCallback<T> {
        void onResult(T arg);
    }
    Device getDevice();
}
