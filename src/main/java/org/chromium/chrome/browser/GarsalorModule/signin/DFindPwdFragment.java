/*
 * Lets the user request a password-reset email. The entered address is checked locally with
 * LoginUser.checkEmailForm and, if it passes, handed to GarsalorSignPresenter.findPwdBy. Outcomes
 * come back through the DSignUpateUI methods, where loginStatus hides the progress dialog and
 * either toasts success or shows the message in red. One text view holds either the normal hint in
 * white or an error in red, and isShowNormalMsg records which, so editing the address after an
 * error brings the hint back.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import org.chromium.chrome.R;

public class DFindPwdFragment extends Fragment implements DSignUpateUI, View.OnClickListener {
    GarsalorSignPresenter loginPresenter;
    private EditText emailAddress;
    private TextView msgText;
    /**
     * True while msgText shows the normal hint. It starts true, so typing before any error leaves
     * the layout's own text unchanged.
     */
    boolean isShowNormalMsg = true;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_pwd, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backImage).setOnClickListener(this);
        emailAddress = view.findViewById(R.id.emailAddress);
        view.findViewById(R.id.sendBtn).setOnClickListener(this);
        msgText = view.findViewById(R.id.msgText);
        loginPresenter = new GarsalorSignPresenter(this);
        mProgressDialog = new ProgressDialog(getContext(), R.style.Theme_LoginDialog);
        mProgressDialog.setMessage("Sending...");

        emailAddress.setOnEditorActionListener((v, actionId, event) -> {
            // A null event means an IME action such as Done, and for a hardware key only the
            // key-down counts, so one Enter press sends once. Empty text is ignored, and returning
            // false lets default handling still run.
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    && emailAddress.getText().toString().length() > 0) {
                askSendEmail();
            }
            return false;
        });
        emailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                setShowNormalMsg(true, getString(R.string.text_for_forget_password));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                // requireNonNull throws if the fragment is detached. The sign-in screens add this
                // fragment to the back stack, so Back pops it off.
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.sendBtn:
                askSendEmail();
                break;
            default:
                break;

        }
    }

    @Override
    public void loginStatus(LoginStatus loginStatusSucess, String message) {
        onSetProgressBarVisibility(View.INVISIBLE);
        if (loginStatusSucess == LoginStatus.SendSuccess) {
            Toast.makeText(getContext(), "Send Email Success", Toast.LENGTH_LONG).show();
        } else if (!message.isEmpty()) {
            setShowNormalMsg(false, message);
        }
    }

    @Override
    public void onSetProgressBarVisibility(int loginStatus) {
        // Any value other than View.VISIBLE, such as the View.INVISIBLE passed from loginStatus,
        // dismisses the dialog.
        if (loginStatus == View.VISIBLE) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void clearTextAndDefaultUI() {

    }

    private void askSendEmail() {
        String email = this.emailAddress.getText().toString();

        if (LoginUser.checkEmailForm(email)) {
            loginPresenter.findPwdBy(email);
        } else {

            setShowNormalMsg(false, getString(R.string.email_is_invalid));
        }

    }

    private void setShowNormalMsg(boolean b, String msg) {
        // Text and color change only when the mode flips. For example, a red invalid-email error
        // followed by a red server message keeps the first text until the user edits the field.
        if (isShowNormalMsg != b) {
            isShowNormalMsg = b;
            if (b) {
                msgText.setTextColor(Color.WHITE);
            } else {
                msgText.setTextColor(Color.RED);
            }
            msgText.setText(msg);
        }

    }

    @Override
    public void updateShowPwd() {

    }
}
