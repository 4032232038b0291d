/*
 * Declares the login screen's presenter operations: password and third-party login and signup,
 * password reset, server-side email and username checks, and UI reset and status updates.
 */
package com.garsalor.android.ui.login.presenter;

public interface LoginInterface {
	void LoginBy(String account, String password);
	void LoginByThirdParty(String plantform, String idToken, String email);
	void SignupByThirdParty(String plantform, String idToken,String username, String email);
	void LogUpBy(String account, String email, String password);
	void findPwdBy(String email);
	void checkEmailByserver(String email);
	void checkUserByserver(String username);
	void clear();
	void udateLoginStatusUI(int errorNumber);
}
