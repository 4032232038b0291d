/*
 * Entry screen offering sign-in, sign-up or Google sign-in. When the user is not logged in, the
 * logo slides from near the vertical centre up to its layout position, and the buttons then fade
 * in; when the user is logged in, MainActivity opens after 200 ms. Google sign-in runs through a
 * lazily built GoogleApiClient and an activity result keyed by RC_SIGN_IN. The token and email it
 * returns go to LoginPresenter.LoginByThirdParty. The presenter's loginStatus then opens
 * MainActivity on success, or SignUpActivity with the Google email and token otherwise.
 */
package com.garsalor.android.ui.login;

import android.animation.Animator;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.ui.home.MainActivity;
import com.garsalor.android.ui.login.View.FindPwdView;
import com.garsalor.android.ui.login.model.LoginStatus;
import com.garsalor.android.ui.login.presenter.LoginPresenter;
import com.garsalor.diigobase.BaseActivity;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigobase.util.UIUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public class SignInOrUpActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,UpdateLoginUI{

    @IOC(click=true,id=R.id.signinView)
    private Button loginBtn;

    @IOC(click=true,id=R.id.signupView)
    private Button logupBtn;

    @IOC(id = R.id.btnLayout)
    View btnView;

    @IOC(id = R.id.logoLayout)
    View logoView;

    @IOC(click = true,id = R.id.googleBtn)
    private Button googleBtn;

    LoginPresenter loginPresenter;

    private ProgressDialog mProgressDialog;

    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Kept from the last successful Google sign-in so that loginStatus can pass them to
     * SignUpActivity.
     */
    private String idtoken_third;
    private String email_third;

    @Override
    protected int layoutResource() {
        return R.layout.activity_sign_in_or_up;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {

        UIUtil.Screen screenPx = UIUtil.screenPx(this);
        int  navigationBarHeight= UIUtil.getNavigationBarHeight(this);
        // Half the screen height above the navigation bar. For example, a 1920 px screen with a
        // 144 px bar gives 888, so the logo starts 888 px minus 120 dp below its laid-out position
        // and animates back to 0.
        float center =(screenPx.height-navigationBarHeight)/2;
        logoView.setTranslationY(center-UIUtil.dipToPx(getApplicationContext(),120));
        // The presenter and the progress dialog are created only in this not-logged-in branch; the
        // logged-in branch leaves them null.
        if (!Garsalor.getInstance().isLoginGarsalor(true)){
            logoView.animate().translationY(0).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The buttons appear only after the logo has reached its place.
                    btnView.startAnimation(AnimationUtils.loadAnimation(SignInOrUpActivity.this,android.R.anim.fade_in));
                    btnView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            loginPresenter=new LoginPresenter(this);

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Logging in...");
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   startActivity(MainActivity.class,true);
                    finish();
                }
            },200);

        }


    }
    /**
     * Builds the client once and caches it. When Play services is invalid or missing, it shows an
     * error dialog and returns null, leaving the field null so the next call checks again; any
     * other result builds the client. enableAutoManage ties the client to this activity's
     * lifecycle and sends connection failures to onConnectionFailed.
     */
    private GoogleApiClient googleApiClient(){
        if (mGoogleApiClient == null){
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int result = apiAvailability.isGooglePlayServicesAvailable(this);
            if (result==ConnectionResult.SERVICE_INVALID||result==ConnectionResult.SERVICE_MISSING){

                showGoogleErrorMsg();

            }else {

                // requestIdToken with server_client_id makes the signed-in account carry an ID
                // token issued for that client id, and requestEmail adds the email; both are
                // passed to LoginByThirdParty.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(getString(R.string.server_client_id))
                        .build();

                 mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        }
        return mGoogleApiClient;
    }


    void showGoogleErrorMsg(){
        FragmentManager fm = getFragmentManager();
        FindPwdView msgFragment = new FindPwdView();
        msgFragment.show(fm, "findpwd");
    }

    @Override
    protected boolean isRegisterEvents() {
        return false;
    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.signinView:
               startActivity(SignInActivity.class,false);
               break;
           case R.id.signupView:
               startActivity(SignUpActivity.class,false);
               break;
           case R.id.googleBtn:
               googleSignAction();
               break;
       }
    }

    private void googleSignAction(){
        // Does nothing when googleApiClient returns null, which happens after the error dialog has
        // been shown; the second call reuses the cached client.
        if (googleApiClient() != null){
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient());
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }
    private void handleGoogleSignInResult(GoogleSignInResult result){
        // A null or failed result is dropped with no message; on success the token and email are
        // stored before the presenter is called.
        if( result!= null&&result.isSuccess()){
            GoogleSignInAccount acct = result.getSignInAccount();
            LogUtil.d("Google sign in:",acct.getEmail());
            idtoken_third=acct.getIdToken();
            email_third=acct.getEmail();
            loginPresenter.LoginByThirdParty("google", acct.getIdToken(),acct.getEmail());
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request code is handled; other request codes are ignored here.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    @Override
    public void clearTextAndDefaultUI() {

    }

    @Override
    public void loginStatus(LoginStatus loginStatus, String msg) {
        // Every status except LoginSuccess opens SignUpActivity with provider "google" and the
        // stored email and token, so sign-up can continue with that account.
        if (loginStatus!=LoginStatus.LoginSuccess ){
            startActivity(SignUpActivity.newIntent("google",email_third,idtoken_third),SignUpActivity.class,true);
        }
        else {
            startActivity(MainActivity.newIntent(this,true));
            finish();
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
