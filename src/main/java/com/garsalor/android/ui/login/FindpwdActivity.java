/*
 * Password-reset screen: the user types an email, and the send button or the keyboard action
 * checks its form and, if valid, passes it to LoginPresenter.findPwdBy. The presenter answers
 * through the UpdateLoginUI callbacks. onSetProgressBarVisibility shows or hides a "Sending..."
 * dialog. loginStatus either closes the screen with a toast on SendSuccess or puts the message in
 * msgText as an error. msgText switches between a white hint and a red error, and returns to the
 * hint whenever the email text changes.
 */
package com.garsalor.android.ui.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalor.android.R;
import com.garsalor.android.ui.login.model.LoginStatus;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.android.ui.login.presenter.LoginPresenter;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;

public class FindpwdActivity extends BaseActivity implements UpdateLoginUI {

    @IOC(id=R.id.msgText)
    private TextView msgText;
    @IOC(id=R.id.emailAddress)
    private EditText emailAddress;

    @IOC(click=true,id=R.id.sendBtn)
    private Button sendBtn;

    @IOC( click = true,id = R.id.backImage)
    private ImageView backImage;

    LoginPresenter  loginPresenter;

    private ProgressDialog mProgressDialog;

    @Override
    protected int layoutResource() {
        return R.layout.activity_findpwd;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        loginPresenter=new LoginPresenter(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Sending...");
        // Runs on an IME action (keyEvent is null) or on the key-down of a hardware Enter but not
        // its key-up, so one press sends only once; an empty field is ignored. Returning false
        // leaves the event unconsumed.
        emailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        && emailAddress.getText().toString().length() > 0){
                    askSendEmail();
                }
                return false;
            }
        });

        emailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit brings msgText back to the white hint, but only if an error is showing,
                // because setShowNormalMsg skips calls that do not change the state.
                setShowNormalMsg(true,getString(R.string.text_for_forget_password));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    boolean isShowNormalMsg = true;
    private void askSendEmail(){
        String email = emailAddress.getText().toString();
        if (LoginUser.checkEmailForm(email)){
            loginPresenter.findPwdBy(email);
        }else {
            setShowNormalMsg(false,getString(R.string.email_is_invalid));
        }
    }

    /**
     * Colour and text change only when status differs from isShowNormalMsg, so repeated calls with
     * the same status leave the current text in place; true gives white text, false gives red.
     */
    private void setShowNormalMsg(boolean status,String msg){
        if (isShowNormalMsg != status){
            isShowNormalMsg = status;
            if (status) msgText.setTextColor(0xFFFFFFFF);
            else msgText.setTextColor(0xFFFF0000);
            msgText.setText(msg);
        }
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.sendBtn:
               askSendEmail();
               break;
           case R.id.backImage:
               this.finish();
               break;
       }
    }

    @Override
    public void clearTextAndDefaultUI() {

    }

    @Override
    public void loginStatus(LoginStatus loginStatus, String msg) {
        // SendSuccess ends the screen; any other status with an empty msg changes nothing.
        if (loginStatus == LoginStatus.SendSuccess ){
            Toast.makeText(getApplicationContext(),"Send Email Success",Toast.LENGTH_LONG).show();
            finish();
        }else if (!msg.isEmpty()){
            setShowNormalMsg(false,msg);
        }
    }

    @Override
    public void onSetProgressBarVisibility(int status) {
        if (status == View.VISIBLE){
            mProgressDialog.show();
        }else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void updateShowPwd() {

    }
}
