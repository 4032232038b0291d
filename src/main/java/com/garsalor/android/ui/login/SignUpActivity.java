/*
 * Runs the sign-up screen: it collects a username, email and password, checks each field as it
 * loses focus, and asks LoginPresenter to verify a well-formed username or email with the server.
 * Submitting passes the input to the presenter, which reports back through the UpdateLoginUI
 * callbacks implemented here. If the launching intent carries all three extras written by
 * newIntent, the screen switches to a third-party mode that hides the email and password entries
 * and sends only the chosen username with the stored token data. onCreateBase builds the
 * presenter, progress dialog and listeners, so it must run before any callback or click reaches
 * them.
 */
package com.garsalor.android.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalor.android.R;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.android.ui.login.model.LoginStatus;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.android.ui.login.presenter.LoginPresenter;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.ActivityStackManager;
import com.garsalor.diigobase.common.IOC;

public class SignUpActivity extends BaseActivity implements UpdateLoginUI, View.OnFocusChangeListener {

    @IOC(id = R.id.parent_view)        private View parentView;
    @IOC(id = R.id.userField)          private EditText userField;
    @IOC(id = R.id.emailField)         private EditText emailField;
    @IOC(id = R.id.passField)          private EditText passField;
    @IOC(id = R.id.user_msg)           private TextView userMsg;
    @IOC(id = R.id.pwd_msg)            private TextView passMsg;
    @IOC(id = R.id.email_msg)          private TextView emailMsg;
    @IOC(id = R.id.emailLayout)        private View emailLayout;
    @IOC(id = R.id.passLayout)         private View passLayout;
    @IOC(click=true, id = R.id.backImage)         private ImageView backImage;
    @IOC(click=true, id = R.id.showPwd)           private SwitchCompat isShowPwd;
    @IOC(click=true, id = R.id.signUpBtn)         private Button signUpBtn;

    LoginPresenter loginPresenter;

    private ProgressDialog mProgressDialog;
    /**
     * Whether the password is currently shown; tapShowPwd flips it and updateShowPwd copies it
     * onto the switch.
     */
    private boolean showPwded;

    //related to third party login
    private String plantform_third;
    private String idtoken_third;
    private String email_third;
    /**
     * Set only in onCreateBase when all three third-party extras are present; signUpAction
     * branches on it.
     */
    private boolean isThirdSignUp = false;
    private static final int RC_SIGN_IN = 9001;

    /**
     * The extra keys must match the ones read in onCreateBase, and all three values must be
     * non-null for third-party mode to turn on.
     */
    public static Intent newIntent(String plantform, String email, String idtoken) {
        Intent intent = new Intent();
        intent.putExtra("plantform", plantform);
        intent.putExtra("email", email);
        intent.putExtra("idtoken", idtoken);
        return intent;
    }
    @Override
    protected int layoutResource() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        showPwded = false;
        loginPresenter = new LoginPresenter(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Logging in...");
        userField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);
        passField.setOnFocusChangeListener(this);
        // A null event comes from an IME action with no key event; filtering on ACTION_DOWN keeps
        // a hardware Enter from submitting once on key down and again on key up. Returning false
        // leaves the default editor handling in place.
        passField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    signUpAction();
                }
                return false;
            }
        });

        //whether it is 3rd sign up
        Intent intent = getIntent();
        String plantform = intent.getStringExtra("plantform");
        String idtoken = intent.getStringExtra("idtoken");
        String email = intent.getStringExtra("email");
        // A normal launch without these extras leaves the screen in plain email and password mode.
        if(plantform!=null && idtoken!=null && email!=null) {
            isThirdSignUp = true;
            plantform_third = plantform;
            idtoken_third = idtoken;
            email_third = email;
            //hide email and password entry
            emailLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.GONE);
            //change button caption
            signUpBtn.setText("Sign up with Google");
        }
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the ids of the three click=true fields are handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.showPwd:
                tapShowPwd();
                break;
            case R.id.signUpBtn:
                signUpAction();
                break;
        }
    }

    /**
     * In third-party mode the username is checked locally before sending, and the email comes from
     * the intent, not from the hidden email field. In normal mode the raw values go straight to
     * the presenter, and any error is shown when it reports a status through loginStatus.
     */
    private void signUpAction() {
        String username = userField.getText().toString();
        String pwd = passField.getText().toString();
        String email = emailField.getText().toString();
        //do Sign up
        if(isThirdSignUp) {
            if(LoginUser.checkUserForm(username)) {
                // Clears an earlier username error before the request goes out.
                showMsg(userMsg, "", true);
                loginPresenter.SignupByThirdParty(plantform_third, idtoken_third, username, email_third);
            }
            else {
                showMsg(userMsg, getString(R.string.username_is_invalid), false);
            }
        }
        else {
            loginPresenter.LogUpBy(username, email,pwd);
        }
    }

    @Override
    public void clearTextAndDefaultUI() {
        userField.setText("");
        emailField.setText("");
        passField.setText("");
    }

    @Override
    public void loginStatus(LoginStatus loginStatus, String msg) {
        // On success MainActivity starts, SignInOrUpActivity is closed through the activity stack
        // manager, and this screen finishes, so Back does not return to either sign-in screen.
        if(loginStatus == LoginStatus.LoginSuccess) {
            startActivity(MainActivity.newIntent(this, true));
            ActivityStackManager.getInstance().finishAct(SignInOrUpActivity.class);
            finish();
        } else {
            switch(loginStatus) {
                case Emailisinvalid:
                case Emailistoken:
                    //show error
                    String errormsg = msg.isEmpty() ? getString(R.string.email_is_invalid) : msg;
                    showMsg(emailMsg, errormsg, false);
                    break;
                case Usernameisinvalid:
                case Useristoken:
                    //show error
                    String eMsg = msg.isEmpty() ? getString(R.string.username_is_invalid) : msg;
                    showMsg(userMsg, eMsg, false);
                    break;
                case Pwdisinvalid:
                    //show error
                    msg = getString(R.string.password_is_tooshort);
                    showMsg(passMsg, msg, false);
                    break;
                case UsernameLengthissue:
                    showMsg(userMsg, getString(R.string.username_length_invalid), false);
                    break;
                case UsernameHeadIssue:
                    showMsg(userMsg, getString(R.string.username_letter_invalid), false);
                    break;
                default:
                    // Statuses without a field of their own, such as LoginFailed, only raise a
                    // toast, and only when there is a message.
                    if(!msg.isEmpty()) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        // Any value other than VISIBLE, GONE or INVISIBLE alike, dismisses the dialog.
        if(visibility == View.VISIBLE) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    private void tapShowPwd() {
        showPwded = !showPwded;
        // 0x91 is a text field with visible password and 0x81 is a masked password field.
        passField.setInputType(showPwded ? 0x91 : 0x81);
        updateShowPwd();
        // Moves the cursor back to the end of the text after the input type changes.
        passField.setSelection(passField.getText().length());
    }

    @Override
    public void updateShowPwd() {
        isShowPwd.setChecked(showPwded);
    }

    /**
     * With isOk true the label is hidden and msg is ignored; with isOk false msg is shown. A null
     * label is skipped.
     */
    private void showMsg(TextView textView, String msg, Boolean isOk) {
        if (textView != null && !isOk) {
            textView.setText(msg);
            textView.setVisibility(View.VISIBLE);
        } else if(textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        checkInputField(v.getId(), hasFocus);
    }

    /**
     * Gaining focus hides the field's error, and losing focus validates it. An empty field shows
     * no error, because its label was already hidden when it gained focus.
     */
    private void checkInputField(int id, boolean hasFocus) {
        switch(id) {
            case R.id.userField:
                if(hasFocus) {
                    showMsg(userMsg, "", true);
                }
                else {
                    String username = userField.getText().toString();
                    if(LoginUser.checkUserForm(username)) {
                        showMsg(userMsg, "", true);
                        //do verification of username by API of server
                        loginPresenter.checkUserByserver(username);
                    }
                    else if(username.length() > 0) {
                        // Checks run in order: length, then first letter, then a generic error.
                        // For example "ab" gets the length message, "1abcdef" the first-letter
                        // message, and "abc-def" the generic one.
                        if(!LoginUser.checkUserLength(username)) {
                            showMsg(userMsg, getString(R.string.username_length_invalid), false);
                        }else if(!LoginUser.checkHeadletter(username.substring(0, 1))) {
                            showMsg(userMsg, getString(R.string.username_letter_invalid), false);
                        } else {
                            showMsg(userMsg, getString(R.string.username_is_invalid), false);
                        }
                    }
                }
                break;
            case R.id.passField:
                if(!hasFocus) {
                    String pwd = passField.getText().toString();
                    // More than 5 means at least 6 characters, the same threshold as
                    // checkpwdFormat, so "abc12" shows "Too short".
                    if(pwd.length() > 5) {
                        showMsg(passMsg, "", true);
                    } else if(pwd.length() > 0){
                        showMsg(passMsg, "Too short", false);
                    }
                }
                else {
                    showMsg(passMsg, "", true);
                }
                break;
            case R.id.emailField:
                if(!hasFocus) {
                    String email = emailField.getText().toString();
                    // The server is asked only after the local format check passes, so a malformed
                    // address never triggers a request.
                    if(LoginUser.checkEmailForm(email)) {
                        showMsg(emailMsg, "", true);
                        //do verification of email using server API
                        loginPresenter.checkEmailByserver(email);
                    }
                    else if(email.length() > 0) {
                        showMsg(emailMsg, getString(R.string.email_is_invalid), false);
                    }
                }
                else {
                    showMsg(emailMsg, "", true);
                }
                break;
        }
    }
}
