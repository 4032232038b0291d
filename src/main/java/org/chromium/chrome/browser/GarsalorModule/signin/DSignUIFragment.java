/*
 * Combines the sign-in and sign-up screens. Two tab labels switch isLoginUI, which shows or hides
 * the username/password fields and slides a marker between the tabs. Password login runs from
 * signAction through GarsalorSignPresenter.loginBy to handleResult. Google sign-in builds a
 * GoogleApiClient on demand, launches the account picker with RC_SIGN_IN, and on success stores
 * the account's email and ID token in emailThird and idTokenThird before calling
 * loginByThirdParty. The outcome returns through loginStatus, which finishes the activity on
 * success and otherwise opens DSignUpFragment with the stored email and token.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalor.android.base.util.IntentUtil;
import com.garsalor.android.ui.login.View.FindPwdView;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigomodule.diigoservice.NetWorkUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import org.chromium.chrome.R;

public class DSignUIFragment extends Fragment implements View.OnClickListener, DSignUpateUI, GoogleApiClient.OnConnectionFailedListener {

    private TextView signStatus;
    private TextView signupStatus;
    private View statusMark;
    /**
     * Which tab is active. updateSignUI compares against it, so tapping the current tab does
     * nothing.
     */
    private boolean isLoginUI = true;
    private View inputField;
    private TextView platformName;
    private ProgressDialog mProgressDialog;
    /**
     * Request code passed to startActivityForResult. onActivityResult parses only results that
     * carry it.
     */
    private static final int RC_SIGN_IN = 9001;
    private ImageView showPwd;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled in by handleGoogleSignInResult and read in loginStatus, so they hold the last
     * successful Google account when the presenter reports back.
     */
    private String idTokenThird;
    private String emailThird;
    boolean showPwded = false;
    /**
     * The last field that gained or lost focus. It is used to hide the keyboard when switching to
     * the sign-up tab, and it is null until either field gets a focus event.
     */
    private View currentView;
    private GarsalorSignPresenter presenter;
    View googleBtn;
    AppCompatEditText userField;
    AppCompatEditText pwdField;
    Button signBtn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_ui, container, false);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userField = view.findViewById(R.id.user_field);
        userField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs on both gaining and losing focus, so currentView is the field with the
                // most recent focus event rather than strictly the focused one.
                currentView = userField;
            }
        });
        pwdField = view.findViewById(R.id.user_pwd);
        pwdField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentView = pwdField;
            }
        });
        signBtn = view.findViewById(R.id.sign_btn);
        signBtn.setOnClickListener(this);
        view.findViewById(R.id.s_findpwd).setOnClickListener(this);
        view.findViewById(R.id.s_findpwd).setOnClickListener(this);
        googleBtn = view.findViewById(R.id.google_btn);
        googleBtn.setOnClickListener(this);
        view.findViewById(R.id.backImage).setOnClickListener(this);
        mProgressDialog = new ProgressDialog(getContext(), R.style.Theme_LoginDialog);
        mProgressDialog.setMessage("Logging in...");
        presenter = new GarsalorSignPresenter(this);

        // An editor action on the password field, or the key-down of a hardware Enter, starts
        // sign-in. Returning false keeps the default handling.
        pwdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    signAction();
                }
                return false;
            }
        });


        signStatus = view.findViewById(R.id.sign_in);
        signupStatus = view.findViewById(R.id.sign_up);
        signupStatus.setOnClickListener(this);
        signStatus.setOnClickListener(this);
        statusMark = view.findViewById(R.id.status_mark);
        inputField = view.findViewById(R.id.input_field1);
        platformName = view.findViewById(R.id.platform_name);

        view.findViewById(R.id.d_terms).setOnClickListener(this);
        view.findViewById(R.id.d_privacy).setOnClickListener(this);
        showPwd = view.findViewById(R.id.show_pwd);
        showPwd.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.google_btn:
                googleSignAction();
                break;
            case R.id.backImage:
                // Finishes the whole activity instead of popping the back stack.
                getActivity().finish();
                break;

            case R.id.show_pwd:
                tapShowPwd();
                break;
            case R.id.sign_in:
                updateSignUI(true);
                break;
            case R.id.sign_btn:
                signAction();
                break;
            case R.id.sign_up:
                updateSignUI(false);
                break;
            case R.id.d_terms:
                openWebUrl(getResources().getString(R.string.d_terms));
                break;
            case R.id.d_privacy:
                openWebUrl(getResources().getString(R.string.d_privacy));
                break;
            case R.id.s_findpwd:
                DFindPwdFragment signPwdFragment = new DFindPwdFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The reset screen is added over this one in frame_content and put on the back
                // stack, so Back returns here with this fragment still in place underneath.
                fragmentTransaction.add(R.id.frame_content, signPwdFragment);
                fragmentTransaction.addToBackStack("findPwd");
                fragmentTransaction.commit();


                break;
            default:
                break;
        }
    }

    private void openWebUrl(String url) {
        Uri webAddress = Uri.parse(url);
        Intent goToWebPage = new Intent(Intent.ACTION_VIEW, webAddress);
        // The view intent is started only when IntentUtil.isHaveTarget accepts it; otherwise the
        // tap does nothing.
        if (IntentUtil.isHaveTarget(goToWebPage, getActivity())) {
            startActivity(goToWebPage);
        }
    }

    private void tapShowPwd() {
        showPwded = !showPwded;
        pwdField.setInputType(showPwded
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        updateShowPwd();
        // Keeps the cursor at the end of the text after the input type changes.
        pwdField.setSelection(pwdField.getText().length());
    }


    private void updateSignUI(boolean isLoginUI) {
        // Acts only on a real tab change, so the animation and keyboard hiding do not repeat when
        // the active tab is tapped again.
        if (this.isLoginUI != isLoginUI) {
            this.isLoginUI = isLoginUI;

            if (this.isLoginUI) {
                signStatus.setTextColor(getActivity().getResources().getColor(R.color.status_active_login));
                signStatus.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                signupStatus.setTextColor(getActivity().getResources().getColor(R.color.status_inactive_login));
                signupStatus.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                inputField.setVisibility(View.VISIBLE);
                platformName.setText("Sign in with Google");

            } else {

                signStatus.setTextColor(getActivity().getResources().getColor(R.color.status_inactive_login));
                signStatus.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                signupStatus.setTextColor(getActivity().getResources().getColor(R.color.status_active_login));
                signupStatus.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // GONE rather than INVISIBLE, so the fields take no space on the sign-up tab.
                inputField.setVisibility(View.GONE);
                platformName.setText("Google account");
                // Hides the keyboard from whichever field last had a focus event, since the fields
                // are now gone.
                ImeUtil.hideIme(currentView);
            }
            animationMoveMark();
        }


    }


    private void animationMoveMark() {
        // This runs after isLoginUI has changed. Sign-in slides the mark from 100dp back to 0, and
        // sign-up slides it from 0 to 100dp, which is 200 px at density 2.0.
        TranslateAnimation trs = new TranslateAnimation(isLoginUI ? dp2px(getContext(), 100) : 0,
                isLoginUI ? 0 : dp2px(getContext(), 100), 0, 0);
        trs.setDuration(200L);
        // fillAfter keeps the mark at its end position after the 200 ms run. Without it, the mark
        // would snap back to its layout position.
        trs.setFillAfter(true);
        trs.setFillEnabled(true);
        statusMark.startAnimation(trs);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 33 dp at
        // density 1.5 gives 49.5 + 0.5 = 50 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private void signAction() {
        ImeUtil.hideIme(pwdField);
        String username = userField.getText().toString();
        String password = pwdField.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {

            toast("Incorrect input!");
            return;
        }
        // Empty fields and a missing network both end in a toast before any request. The dialog is
        // shown only when a request is actually made.
        if (NetWorkUtil.isNetWorkAvailable(getContext())) {


            mProgressDialog.show();

            presenter.loginBy(username, password, new DSigninInterface.DSignCallback<String>() {

                @Override
                public void onResult(String msg) {
                    handleResult(msg);
                }
            });

        } else {

            toast("Check your network connection and try again.");
        }
    }

    private void handleResult(String msg) {
        mProgressDialog.dismiss();
        if (getActivity() == null) {
            return;
        }
        // Only the exact string "OK" counts as success and closes the activity. Any other reply is
        // shown unchanged in a toast.
        if ("OK".equals(msg)) {
            Toast.makeText(getContext(), "Sign in successfully!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {

            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }

    }

    private void toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    private void updateEnableUI(boolean enable) {

        if (enable) {
            signBtn.setEnabled(true);
            googleBtn.setEnabled(true);
        } else {
            signBtn.setEnabled(false);
            googleBtn.setEnabled(false);
        }
    }


    private GoogleApiClient googleApiClient() {
        // The client is built lazily on first use and then cached. When Play services are missing
        // or invalid, it stays null, so the next tap checks again and shows the error again.
        if (mGoogleApiClient == null) {
            int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
            // Only these two codes are treated as unusable; other non-success codes still go on to
            // build the client.
            if (isAvailable == ConnectionResult.SERVICE_MISSING || isAvailable == ConnectionResult.SERVICE_INVALID) {
                showGoogleErrorMsg();
            } else {

                // Asks for the email and an ID token issued for the server client ID, which
                // handleGoogleSignInResult forwards to the presenter.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(getString(R.string.server_client_id))
                        .build();
                // enableAutoManage ties connecting and disconnecting to the host activity's
                // lifecycle and sends failures to onConnectionFailed here.
                mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();

            }

        }
        return mGoogleApiClient;
    }

    void showGoogleErrorMsg() {
        // Uses the framework fragment manager, not the support one that the other screens are
        // added with.
        new FindPwdView().show(getActivity().getFragmentManager(), "findpwd");
    }

    @Override
    public void loginStatus(LoginStatus loginStatusSucess, String message) {
        // Closes the dialog before checking attachment, so it goes away even when the fragment is
        // detached.
        onSetProgressBarVisibility(4);
        if (getActivity() == null) {
            return;
        }
        // Every status other than LoginSuccess opens DSignUpFragment with the provider name and
        // the stored Google email and ID token. The message argument is not read.
        if (loginStatusSucess != LoginStatus.LoginSuccess) {
            DSignUpFragment signUpFragment = DSignUpFragment.newInstance("google", emailThird, idTokenThird);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame_content, signUpFragment);
            fragmentTransaction.addToBackStack("sigUp");
            fragmentTransaction.commit();

        } else {
            getActivity().finish();
        }

    }

    @Override
    public void clearTextAndDefaultUI() {
    }

    @Override
    public void onSetProgressBarVisibility(int loginStatus) {
        // Only View.VISIBLE shows the dialog. Every other value, such as the 4 passed from
        // loginStatus and onActivityResult, dismisses it.
        if (loginStatus == View.VISIBLE) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }

    }

    public void updateShowPwd() {

        // The eye icon follows showPwded, and tapShowPwd calls this after changing the input type.
        if (showPwded) {
            showPwd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pwd_show));
        } else {
            showPwd.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pwd_hide));
        }

    }

    private void googleSignAction() {
        // googleApiClient() returns null after showing its error dialog, so nothing launches in
        // that case. The second call returns the cached client.
        if (googleApiClient() != null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient());
            startActivityForResult(signInIntent, RC_SIGN_IN);
            // The dialog stays up while the account picker runs and is dismissed in
            // onActivityResult.
            onSetProgressBarVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {

        // A cancelled or failed sign-in, or a null result, stops here. The dialog was already
        // dismissed in onActivityResult, so the screen simply returns to idle.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            LogUtil.d("Google sign in:", acct.getEmail());
            // Stored so loginStatus can pass them to DSignUpFragment if the third-party login does
            // not succeed.
            idTokenThird = acct.getIdToken();
            emailThird = acct.getEmail();
            presenter.loginByThirdParty("google", acct.getIdToken(), acct.getEmail());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismisses the dialog for every request code, before checking whether the result belongs
        // to the Google picker.
        onSetProgressBarVisibility(4);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }
}
