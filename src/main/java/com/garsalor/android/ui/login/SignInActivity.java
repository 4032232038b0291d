/*
 * Username and password sign-in screen. Taps and the password field's keyboard action lead to
 * signAction, which checks connectivity and passes both fields to LoginPresenter.LoginBy. The
 * presenter answers through the UpdateLoginUI callbacks, which toggle a "Logging in..." dialog and
 * report a LoginStatus. Success opens MainActivity and closes both this screen and
 * SignInOrUpActivity. Username or password errors appear in the label under that field, and other
 * errors appear as a toast. Editing a field hides its label again, and the show-password switch
 * flips the password field between masked and visible input.
 */
package com.garsalor.android.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.garsalor.android.ui.login.presenter.LoginPresenter;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.ActivityStackManager;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;

public class SignInActivity extends BaseActivity implements UpdateLoginUI {

    @IOC(id = R.id.user_msg)
    private TextView user_msg;
    @IOC(id = R.id.pwd_msg)
    private TextView pwd_msg;
    @IOC(click = true, id = R.id.showPwd)
    private SwitchCompat isShowPwd;
    @IOC(click = true, id = R.id.signBtn)
    private Button signBtn;
    @IOC(id = R.id.userField)
    private EditText userField;
    @IOC(id = R.id.passField)
    private EditText passField;
    @IOC(click = true, id = R.id.forgetPwd)
    private TextView forgetPwd;
    @IOC(click = true, id = R.id.backImage)
    private ImageView backImage;
    @IOC(id = R.id.parent_view)
    private View parentView;

    /**
     * Whether the password is currently visible; tapShowPwd flips it, and the switch is synced
     * from it.
     */
    private boolean showPwded;
    LoginPresenter loginPresenter;

    private ProgressDialog mProgressDialog;

    private static final int RC_SIGN_IN = 9001;

    @Override
    protected int layoutResource() {
        return R.layout.activity_sign_in;
    }

    /**
     * Builds an intent that carries only the url and title extras and has no target component, so
     * the caller must set the class; onCreateBase chooses the LoginPresenter constructor from
     * these extras.
     */
    public static Intent newIntent(String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        showPwded = false;
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // With no url extra the presenter is built without url or title; with one, both are
        // passed, and title may be null.
        if (url == null) {
            loginPresenter = new LoginPresenter(this);
        } else {
            loginPresenter = new LoginPresenter(this, url, title);
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Logging in...");

        userField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the username hides its error label; the empty text is never shown
                // because isOk is true.
                showMsg(user_msg, "", true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });
        passField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showMsg(pwd_msg, "", true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME actions arrive with a null keyEvent, and hardware Enter sends both a down
                // and an up event; acting only on null or down sends one sign-in per press.
                // Returning false leaves the event unconsumed.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    signAction();
                }
                return false;
            }
        });

    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.showPwd:
                tapShowPwd();
                break;
            case R.id.forgetPwd:
                showFindPwdView();
                break;
            case R.id.signBtn:
                signAction();
                break;
        }
    }

    @Override
    public void clearTextAndDefaultUI() {
        userField.setText("");
        passField.setText("");
    }

    @Override
    public void loginStatus(LoginStatus loginStatus, String msg) {
        // Success starts MainActivity with true, finishes this screen and also asks
        // ActivityStackManager to finish SignInOrUpActivity.
        if (loginStatus == LoginStatus.LoginSuccess) {
            startActivity(MainActivity.newIntent(this, true));
            finish();
            ActivityStackManager.getInstance().finishAct(SignInOrUpActivity.class);
        } else {
            switch (loginStatus) {
                case Usernameisinvalid: {
                    String errormsg = msg;
                    // An empty message from the presenter falls back to the "username is empty"
                    // string; the password case below does the same with its own string.
                    if (errormsg.isEmpty()) {
                        errormsg = getString(R.string.username_is_empty);
                    }
                    showMsg(user_msg, errormsg, false);
                    break;
                }
                case Pwdisinvalid: {
                    String errormsg = msg;
                    if (errormsg.isEmpty()) {
                        errormsg = getString(R.string.password_is_empty);
                    }
                    showMsg(pwd_msg, errormsg, false);
                    break;
                }
                default:{
                    // Other statuses show a long toast, or nothing when msg is empty.
                    if (!msg.isEmpty()){
                        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onSetProgressBarVisibility(int status) {
        if (status == View.VISIBLE) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }


    /**
     * isOk false shows msg in the label; isOk true hides the label and leaves its old text; a null
     * label is ignored.
     */
    private void showMsg(TextView textView, String msg, Boolean isOk) {
        if (textView != null && !isOk) {
            textView.setText(msg);
            textView.setVisibility(View.VISIBLE);
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    private void signAction() {
        String username = userField.getText().toString();
        String pwd = passField.getText().toString();

        // Without network the presenter is not called and only a toast is shown; the fields are
        // sent as typed, with no trimming.
        if (NetWorkUtil.isNetWorkAvailable(this)) {
            loginPresenter.LoginBy(username, pwd);
        } else {
            toast("Check your network connection and try again.");
        }
    }

    private void showFindPwdView() {
        startActivity(FindpwdActivity.class, false);
    }

    private void tapShowPwd() {
        showPwded = !showPwded;
        // Both types keep TYPE_CLASS_TEXT and differ only in the password variation: visible when
        // showPwded is true, masked otherwise.
        int type = showPwded ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        passField.setInputType(type);
        updateShowPwd();
        // Puts the cursor after the last character once the input type has changed.
        passField.setSelection(passField.getText().length());
    }

    @Override
    public void updateShowPwd() {
        isShowPwd.setChecked(showPwded);
    }
}
