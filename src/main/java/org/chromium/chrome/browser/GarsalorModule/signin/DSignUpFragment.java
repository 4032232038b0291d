/*
 * Sign-up screen that collects a username, email and password, checks each field when it loses
 * focus, and hands the form to a GarsalorSignPresenter created with this fragment as its
 * DSignUpateUI. When built through newInstance with a platform, email and ID token, it switches to
 * third-party mode. In that mode the email and password rows are hidden, only a username is asked
 * for, and the stored token and email are sent instead. Presenter outcomes are handled in
 * loginStatus, which closes the activity on success or places an error under the matching field.
 * onSetProgressBarVisibility shows or dismisses a shared progress dialog.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.chromium.chrome.R;

public class DSignUpFragment extends Fragment implements DSignUpateUI, View.OnClickListener, View.OnFocusChangeListener {
    private AppCompatEditText userField;
    private TextView userMsg;
    private AppCompatEditText emailField;
    private TextView emailMsg;
    private AppCompatEditText passField;
    private TextView passMsg;

    private Button signUpBtn;
    private View emailLayout;
    private View passLayout;

    GarsalorSignPresenter loginPresenter;
    private ProgressDialog mProgressDialog;

    /**
     * Third-party mode state, set together only by tryGetThird when all three arguments are
     * present; otherwise isThirdSignUp stays false and the other three stay null.
     */
    private  boolean  isThirdSignUp = false;
    private String platformThird ;
    private  String  idTokenThird;
    private String emailThird;


    public DSignUpFragment() {
        // Required empty public constructor
    }
    /**
     * The bundle keys here must match those read in tryGetThird; passing null for any of the three
     * leaves the fragment in normal email and password sign-up.
     */
    public static DSignUpFragment newInstance(String platform, String email, String idtoken ){
        Bundle bundle  = new Bundle();
        bundle.putString("platform",platform);
        bundle.putString("email",email);
        bundle.putString("idtoken",idtoken);
        DSignUpFragment signUpFragment = new DSignUpFragment();
        signUpFragment.setArguments(bundle);
        return signUpFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }


    @Override
    public void  onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        userField =  (AppCompatEditText)v.findViewById(R.id.userField);
        userMsg = (TextView)v.findViewById(R.id.user_msg);
        emailField = (AppCompatEditText)v.findViewById(R.id.emailField);
        emailMsg = (TextView)v.findViewById(R.id.email_msg);
        passField = (AppCompatEditText)v.findViewById(R.id.passField);
        passMsg = (TextView) v.findViewById(R.id.pwd_msg);
        signUpBtn = (Button)v.findViewById(R.id.signUpBtn);
        signUpBtn.setOnClickListener(this::onClick);

        emailLayout = v.findViewById(R.id.emailLayout);
        passLayout = v.findViewById(R.id.passLayout);

        v.findViewById(R.id.backImage).setOnClickListener(this);
        loginPresenter =  new GarsalorSignPresenter(this);
        // The dialog needs getContext(), which is available here because the fragment is attached
        // by the time its view is created.
        mProgressDialog = new ProgressDialog(getContext(), R.style.Theme_LoginDialog);
        mProgressDialog.setMessage("Logging in...");

        userField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);
        passField.setOnFocusChangeListener(this);
        //  设置passField的输入完成事件
        passField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft keyboard action delivers a null event, while a hardware Enter delivers a
                // down and an up event, so ignoring everything but ACTION_DOWN submits once per
                // press. Returning false leaves the default editor handling in place.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                signUpAction();
                return false;
            }
        });
        // Runs last because it hides emailLayout and passLayout and relabels signUpBtn, which must
        // already be bound.
        tryGetThird();
    }

    private void tryGetThird(){
        Bundle bundle = this.getArguments();
        if(bundle==null) return;
        String platform = bundle.getString("platform");
        String idtoken = bundle.getString("idtoken");
        String  email = bundle.getString("email");
        if(platform!=null && idtoken!=null && email!=null) {
            isThirdSignUp = true;
            platformThird = platform;
            idTokenThird = idtoken;
            emailThird = email;
            emailLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.GONE);
            signUpBtn.setText("Sign up with Google");
        }
    }

    /**
     * Reads all three fields even in third-party mode, where the hidden email and password fields
     * are ignored and emailThird is sent instead. Only the third-party branch checks the username
     * locally; normal sign-up forwards the raw text unchecked here.
     */
    private void signUpAction() {
        String username = userField.getText().toString();
        String password = passField.getText().toString();
        String email = emailField.getText().toString();
        if(isThirdSignUp){
            if(GarsalorSignPresenter.checkUserForm(username)){
                showMsg(userMsg, "",true);
                loginPresenter.logUpByThirdParty(platformThird,idTokenThird,username,emailThird);
            }else{
                showMsg(userMsg, "Incorrect username format.",false);
            }

        }else{
            loginPresenter.logUpBy(username, email, password);
        }
    }

    /**
     * Shows text in view only when hide is false; otherwise the view is collapsed with GONE and
     * text is ignored. A null view does nothing.
     */
    private void showMsg(TextView view, String text,Boolean hide) {
        if(view !=null && hide==false) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }else if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearTextAndDefaultUI() {
        userField.setText("");
        emailField.setText("");
        passField.setText("");
    }

    @Override
    public void loginStatus(LoginStatus status,String msg) {
        // Dismissed before the activity check, so a result that arrives after the fragment is
        // detached still closes the dialog.
        onSetProgressBarVisibility(View.INVISIBLE);
        if (getActivity() == null) {
            return;
        }
        switch (status) {
            case LoginSuccess:
                getActivity().finish();
                break;
            // Each validation status is shown inline under its own field; for example Emailistoken
            // with an empty msg puts the localized email_is_invalid text under emailMsg.
            case Pwdisinvalid:
                String text = getString(R.string.password_is_tooshort);
                showMsg(passMsg, text, false);
                break;
            case Usernameisinvalid:
            case Useristoken:
                if (msg.isEmpty()) {
                    msg = getString(R.string.username_is_invalid);
                }
                showMsg(userMsg, msg, false);
                break;
            case UsernameHeadIssue:
                showMsg(userMsg, getString(R.string.username_letter_invalid), false);
                break;
            case UsernameLengthissue:
                showMsg(userMsg, getString(R.string.username_length_invalid), false);
                break;
            case Emailisinvalid:
            case Emailistoken:
                if (msg.isEmpty()) {
                    msg = getString(R.string.email_is_invalid);
                }
                showMsg(emailMsg, msg, false);
                break;
            // Statuses with no matching field fall back to a long toast, and only when msg has
            // text.
            default:
                if (!msg.isEmpty()) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
         //visibility   VISIBLE or INVISIBLE
        if (visibility == View.VISIBLE) {
            mProgressDialog.show();
        } else {
            // Any value other than VISIBLE, including GONE, lands here and dismisses the dialog.
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void updateShowPwd() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back press lets the activity pop this fragment when it sits on the back stack, as
        // DSignUpOrInFragment adds it.
        if (id == R.id.backImage) {
            getActivity().onBackPressed();
        } else if (id == R.id.signUpBtn) {
            signUpAction();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        checkInputField(v.getId(),hasFocus);
    }

    /**
     * Focus gain hides the field's message and focus loss validates. An empty field on focus loss
     * shows nothing, so leaving a blank field raises no error.
     */
    private void checkInputField(int viewId, boolean hasFocus) {
        if (viewId == R.id.userField) {
            if (hasFocus) {
                showMsg(userMsg, "", true);
            } else {
                String username = userField.getText().toString();
                // A well-formed username is then checked for availability on the server. A
                // malformed one is diagnosed in order: length first, then the first character,
                // then a generic message. A name failing both the length and first-letter checks
                // therefore reports only the length error.
                if (GarsalorSignPresenter.checkUserForm(username)) {
                    showMsg(userMsg, "", true);
                    loginPresenter.checkUserByserver(username);
                } else if (username.length() > 0) {
                    if (!GarsalorSignPresenter.checkUserLength(username)) {
                        showMsg(userMsg, getString(R.string.username_length_invalid), false);
                    } else if (!GarsalorSignPresenter.checkHeadLetter(username.substring(0, 1))) {
                        showMsg(userMsg, getString(R.string.username_letter_invalid), false);
                    } else {
                        showMsg(userMsg, getString(R.string.username_is_invalid), false);
                    }
                }
            }
        } else if (viewId == R.id.emailField) {
            if (hasFocus) {
                showMsg(emailMsg, "", true);
            } else {
                String email = emailField.getText().toString();
                if (GarsalorSignPresenter.checkEmailForm(email)) {
                    showMsg(emailMsg, "", true);
                    loginPresenter.checkEmailByserver(email);
                } else if (email.length() > 0) {
                    showMsg(emailMsg, getString(R.string.email_is_invalid), false);
                }
            }
        } else if (viewId == R.id.passField) {
            if (hasFocus) {
                showMsg(passMsg, "", true);
            } else {
                String password = passField.getText().toString();

                // Six or more characters clear the message and one to five show "Too short", so
                // "abc12" fails and "abc123" passes.
                if (password.length() > 5) {
                    showMsg(passMsg, "", true);
                } else if (password.length() > 0) {
                    showMsg(passMsg, "Too short", false);
                }
            }
        }
    }
}
