/*
 * Entry screen offering email sign-up, email sign-in and Google sign-in. The first two push
 * DSignUpFragment or DSignInFragment into frame_content on the back stack. Google sign-in builds a
 * GoogleApiClient on first use and launches the sign-in intent. On a successful result it keeps
 * the ID token and email and asks GarsalorSignPresenter to log in with them. loginStatus then
 * closes the activity on success, or for any other status opens DSignUpFragment preloaded with
 * that token and email so a username can be chosen.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garsalor.android.ui.login.View.FindPwdView;
import com.garsalor.diigobase.util.LogUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import org.chromium.chrome.R;

public class DSignUpOrInFragment extends Fragment implements DSignUpateUI, GoogleApiClient.OnConnectionFailedListener,View.OnClickListener {

    private Button logupBtn;
    private Button loginBtn;
    private Button googleBtn;

    /**
     * Request code matched in onActivityResult; results for other codes are ignored apart from
     * hiding the progress dialog.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient  mGoogleApiClient;

    GarsalorSignPresenter loginPresenter;
    private ProgressDialog mProgressDialog;
    /**
     * Kept from the last successful Google sign-in so loginStatus can hand them to the third-party
     * sign-up screen; null until then.
     */
    private String idtoken_third;
    private String email_third;

    public DSignUpOrInFragment() {
        // Required empty public constructor
    }

    /**
     * A true flag makes onViewCreated start Google sign-in at once; false or a missing key gives
     * the plain choice screen.
     */
    public static DSignUpOrInFragment newInstance(Boolean flag){
        Bundle bundle  = new Bundle();
        bundle.putBoolean("tagGoogle", flag);
        DSignUpOrInFragment orInFragment = new DSignUpOrInFragment();
        orInFragment.setArguments(bundle);
        return orInFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_in_up, container, false);
    }

    @Override
    public void  onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        logupBtn = (Button)v.findViewById(R.id.signupView);
        logupBtn.setOnClickListener(this);
        loginBtn = (Button)v.findViewById(R.id.signinView);
        loginBtn.setOnClickListener(this);
        googleBtn = (Button)v.findViewById(R.id.googleBtn);
        googleBtn.setOnClickListener(this);

        mProgressDialog = new ProgressDialog(getContext(), R.style.Theme_LoginDialog);
        mProgressDialog.setMessage("Logging in...");
        loginPresenter = new GarsalorSignPresenter(this);
        Bundle bundle = this.getArguments();
        if(bundle!=null) {
            Boolean b = bundle.getBoolean("tagGoogle");
            if (b) googleSignAction();
        }
    }

    /**
     * Returns the cached client, building it only on a call that finds Play services present. When
     * services are missing or invalid it shows the error dialog and returns null, and with nothing
     * cached every later call checks and shows the dialog again. Other availability results still
     * build the client. requestIdToken with the server client ID makes the signed-in account carry
     * an ID token.
     */
    private GoogleApiClient googleApiClient(){
        if(mGoogleApiClient==null){
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(getContext());
            if (result == ConnectionResult.SERVICE_INVALID || result == ConnectionResult.SERVICE_MISSING) {
                showGoogleErrorMsg();
            } else {
                GoogleSignInOptions gso =
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestIdToken(getString(R.string.server_client_id))
                                .build();

                // enableAutoManage ties connecting and disconnecting to the host activity's
                // lifecycle and reports connection failures to this fragment.
                mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        }
        return mGoogleApiClient;
    }
    void showGoogleErrorMsg() {
        new FindPwdView().show(getActivity().getFragmentManager(), "findpwd");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.signupView) {
            // Both screens are added over this one rather than replacing it, so a back press pops
            // them and returns here.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new DSignUpFragment();
            ft.add(R.id.frame_content, fragment);
            ft.addToBackStack("sigUp");
            ft.commit();
        } else if (id == R.id.signinView) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new DSignInFragment();
            ft.add(R.id.frame_content, fragment);
            ft.addToBackStack("signIn");
            ft.commit();
        } else if (id == R.id.googleBtn) {
            googleSignAction();
        }

    }

    /**
     * Nothing happens when no client is available; otherwise the progress dialog stays up until
     * onActivityResult.
     */
    private void googleSignAction() {
        GoogleApiClient googleClient = googleApiClient();
        if(null != googleClient) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
            onSetProgressBarVisibility(View.VISIBLE);
        }
    }
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled sign-in goes no further; the dialog was already dismissed by
        // onActivityResult.
        if (result!=null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            LogUtil.d("Google sign in:",acct.getEmail());
            // Stored before the presenter call so the values are ready if loginStatus falls into
            // its default branch.
            idtoken_third = acct.getIdToken();
            email_third = acct.getEmail();
            loginPresenter.loginByThirdParty("google", acct.getIdToken(), acct.getEmail());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissed before the request code check, so any returning activity clears it.
        onSetProgressBarVisibility(View.INVISIBLE);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    @Override
    public void clearTextAndDefaultUI() {

    }

    @Override
    public void loginStatus(LoginStatus status, String msg) {
        onSetProgressBarVisibility(View.INVISIBLE);
        if (getActivity() == null) {
            return;
        }
        switch (status){
            case LoginSuccess:
                getActivity().finish();
                break;
                // Every non-success status opens third-party sign-up and msg is not shown. If no
                // Google sign-in has succeeded yet, the null token and email make DSignUpFragment
                // fall back to normal sign-up.
                default:
                    DSignUpFragment  signUpFragment  = DSignUpFragment.newInstance("google", email_third, idtoken_third);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.frame_content, signUpFragment);
                    transaction.addToBackStack("sigUp");
                    transaction.commit();
                    return;
        }
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void updateShowPwd() {

    }
}
